/*
 * Holds the server's reply to an order creation, which Gson reads from snake_case keys.
 */
package com.white.light.valvora.iap.net

import com.google.gson.annotations.SerializedName as JsonField

/**
 * store, storeOrderId, storePayload and activityInfo are nullable, so callers must handle their
 * absence.
 */
data class OrderCreateResponse(
    @JsonField("order_id") val orderId: String,
    @JsonField("product_id") val productId: String,
    @JsonField("third_product_id") val thirdProductId: String,
    @JsonField("activity_info") val activityInfo: ActivityMetaDTO?,
    @JsonField("store") val store: String?,
    @JsonField("store_order_id") val storeOrderId: String?,
    @JsonField("store_payload") val storePayload: StorePayload?
)
