/*
 * Declares the Retrofit POST endpoints for ad data, each returning an RxJava Single wrapping the
 * server's ApiResponse envelope: a typed list for the load list, an untyped payload for revenue
 * reports.
 */
package ad.api

import com.white.light.valvora.ad.net.AdLoadListItem
import com.white.light.valvora.ad.net.AdReportRevenueRequest
import com.white.light.valvora.network.ApiResponse
import retrofit2.http.Body as HttpBody
import retrofit2.http.POST as HttpPost
import io.reactivex.rxjava3.core.Single as ApiCall

interface AdApi {

    /**
     * 获取广告加载列表
     */
    @HttpPost("ad/load_list")
    fun fetchAdLoadList(): ApiCall<ApiResponse<List<AdLoadListItem>>>

    /**
     * 上报广告收益信息
     */
    @HttpPost("ad/report_revenue")
    fun reportRevenue(@HttpBody request: AdReportRevenueRequest): ApiCall<ApiResponse<Any>>
}
