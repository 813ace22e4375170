package com.white.light.valvora.iap.net

import com.google.gson.annotations.SerializedName as JsonField

/**
 * Response with the resolved paywall offers: recharge packs and subscriptions.
 */
data class ResolveOffersResponse(
    @JsonField("hit") private val hit: Boolean,
    @JsonField("server_ts") private val serverTs: Long?,
    @JsonField("recharges") val recharges: List<PaywallRechargeProduct>?,
    @JsonField("subscribes") val subscribes: List<PaywallSubscriptionProduct>?,
)
