/*
 * Gson request body reporting watched seconds, sent with a timestamp and nonce.
 */
package com.white.light.valvora.player.data

import com.google.gson.annotations.SerializedName

data class RecordPlayTimeRequest(
    @SerializedName("seconds") val seconds: Int,
    @SerializedName("timestamp") val timestamp: Long,
    @SerializedName("nonce") val nonce: String,
)
