/*
 * Gson model of the incentive_visible field, read as 0 when absent.
 */
package com.white.light.valvora.discover.data

import com.google.gson.annotations.SerializedName

data class IncentiveResult(
    @SerializedName("incentive_visible") val incentiveVisible: Int = 0
)
