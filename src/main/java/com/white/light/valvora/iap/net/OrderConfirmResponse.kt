/*
 * Server reply to an order confirmation: order id and status, plus an optional reason code, retry
 * delay in seconds and server timestamp.
 */
package com.white.light.valvora.iap.net

import com.google.gson.annotations.SerializedName as JsonField

data class OrderConfirmResponse(
    @JsonField("order_id") val orderId: String,
    @JsonField("status") val status: String,
    @JsonField("reason_code") val reasonCode: String? = null,
    @JsonField("retry_after_sec") val retryAfterSec: Int? = null,
    @JsonField("server_ts") val serverTs: Long? = null
)
