/*
 * Order confirmation request carrying the client payment result. ts defaults to the creation time
 * in epoch milliseconds, as text.
 */
package com.white.light.valvora.iap.net

import com.google.gson.annotations.SerializedName as JsonField

data class OrderConfirmRequest(
    @JsonField("order_id") val orderId: String,
    @JsonField("client_result") val clientResult: ClientPaymentResult,
    @JsonField("view_count") val viewCount: Long,
    @JsonField("ts") val ts: String = System.currentTimeMillis().toString()
)
