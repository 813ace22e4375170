/*
 * Splits a paywall's products into recharge and subscribe lists. Either list is null when absent.
 */
package com.white.light.valvora.iap.net

import com.google.gson.annotations.SerializedName as JsonField

data class PaywallData(
    @JsonField("recharge") val recharge: List<PaywallRechargeProduct>? = null,
    @JsonField("subscribe") val subscribe: List<PaywallSubscriptionProduct>? = null
)
