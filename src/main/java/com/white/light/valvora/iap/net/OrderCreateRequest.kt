/*
 * Describes the body sent to create a purchase order. Gson writes each property under the
 * snake_case key named in its JsonField annotation, which is SerializedName under another name.
 * The paywall id, version and checksum fields have the same names as those in
 * PaywallDetailResponse.
 */
package com.white.light.valvora.iap.net

import com.google.gson.annotations.SerializedName as JsonField
import payment.ProductType2 as ProductType

/**
 * productId, viewCount and store must be given and cannot be null. The other nullable parameters
 * without defaults must still be passed, even if only as null. The parameters with defaults are
 * productType, storeOffersStrategy, clientParams, sign and nonce, which default to null, and ts.
 * ts is set to the epoch milliseconds as a decimal string at the moment each instance is built,
 * e.g. 1000 ms gives "1000".
 */
data class OrderCreateRequest(
    @JsonField("product_id") val productId: String,
    @JsonField("third_product_id") val thirdProductId: String?,
    @JsonField("product_type") val productType: ProductType? = null,
    @JsonField("paywall_id") val paywallId: Long?,
    @JsonField("version") val version: Long?,
    @JsonField("paywall_checksum") val checksum: String?,
    @JsonField("activity_id") val activityId: String?,
    @JsonField("activity_instance_id") val activityInstanceId: String?,
    @JsonField("trigger_drama_id") val triggerDramaId: String?,
    @JsonField("order_source") val orderSource: String?,
    @JsonField("order_from") val orderFrom: String?,
    @JsonField("view_count") val viewCount: Long,
    @JsonField("store") val store: String,
    @JsonField("store_offers_strategy") val storeOffersStrategy: StoreOffersStrategyDTO? = null,
    @JsonField("client_params") val clientParams: ClientProductParamsDTO? = null,
    @JsonField("sign") val sign: String? = null,
    @JsonField("nonce") val nonce: String? = null,
    @JsonField("ts") val ts: String = System.currentTimeMillis().toString()
)
