package com.white.light.valvora.player.data

import com.google.gson.annotations.SerializedName as b_2

/**
 * Carries played seconds plus a timestamp and nonce, so each report is a distinct request.
 */
data class RecordPlayTimeRequest(
    @b_2("seconds") val seconds: Int,
    @b_2("timestamp") val timestamp: Long,
    @b_2("nonce") val nonce: String,
)
