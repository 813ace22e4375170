package com.white.light.valvora.iap.net

import com.google.gson.annotations.SerializedName as JsonField

/**
 * Subscription product offered on the paywall.
 */
data class PaywallSubscriptionProduct(
    @JsonField("product_id") val productId: String,
    @JsonField("third_product_id") val thirdProductId: String,
    @JsonField("name") val name: String,
    @JsonField("discribtion") val discribtion: String? = null,
    @JsonField("tags") val tags: String? = null,
    @JsonField("price_cents") private val priceCents: Int,
    @JsonField("currency_sign") private val currencySign: String? = null,
    @JsonField("currency") val currency: String,
    @JsonField("period_sign") val periodSign: String? = null,
    @JsonField("vip_date") val vipDate: String,
    @JsonField("offering_strategy") val offeringStrategy: String? = null,
    @JsonField("activity_info") val activityInfo: ActivityMetaDTO?,
    @JsonField("methods") val methods: List<Method>? = null,
)
