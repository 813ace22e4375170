package com.white.light.valvora.iap.net

import com.google.gson.annotations.SerializedName as JsonField

/**
 * Recharge (consumable coin) product offered on the paywall.
 *
 * Field semantics:
 * - `productId` = backend SKU.
 * - `thirdProductId` = store product id.
 * - `bonus` = optional tag text shown with the pack.
 * - A null / absent `offeringStrategy` means no offering strategy applies.
 */
data class PaywallRechargeProduct(
    @JsonField("product_id") val productId: String,
    @JsonField("third_product_id") val thirdProductId: String,
    /** Pack display name; may be absent. */
    @JsonField("name") val name: String?,
    /** Pack description; may be absent. */
    @JsonField("discribtion") val discribtion: String? = null,
    @JsonField("price_cents") private val priceCents: Int,
    @JsonField("currency_sign") private val currencySign: String? = null,
    @JsonField("currency") val currency: String,
    @JsonField("coins") val coins: Int,
    @JsonField("bonus") val bonus: String? = null,
    @JsonField("vouchers") val vouchers: Int? = null,
    @JsonField("offering_strategy") val offeringStrategy: String? = null,
    @JsonField("activity_info") val activityInfo: ActivityMetaDTO?,
    @JsonField("methods") val methods: List<Method>? = null,
)
