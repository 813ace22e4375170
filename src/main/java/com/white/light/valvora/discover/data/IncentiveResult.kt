package com.white.light.valvora.discover.data

import com.google.gson.annotations.SerializedName as b_2

/**
 * The value defaults to 0 when the field is missing.
 */
data class IncentiveResult(
    @b_2("incentive_visible") val incentiveVisible: Int = 0
)
