package com.white.light.valvora.discover.data

import X9.j_2
import com.white.light.valvora.network.ApiResponse
import wb.f_2

interface IncentiveApiService {
    /**
     * Issues a GET with no parameters.
     */
    @f_2("task_incentive/incentive_visible")
    fun getIncentiveVisible(): j_2<ApiResponse<IncentiveResult>>
}
