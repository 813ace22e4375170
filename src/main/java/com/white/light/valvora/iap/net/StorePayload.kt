/*
 * Maps a store checkout response from JSON onto a data class, binding each property to its
 * snake_case key through Gson's SerializedName, imported here as JsonField. Every field is
 * private. Only the checkout URL can be read from outside the class, through getCheckoutUrl.
 */
package com.white.light.valvora.iap.net

import com.google.gson.annotations.SerializedName as JsonField

data class StorePayload(
    @JsonField("merchant_display_name") private val merchantDisplayName: String,
    @JsonField("checkout_url") private val checkoutUrl: String,
    @JsonField("return_url") private val returnUrl: String,
    @JsonField("publishable_key") private val publishableKey: String?,
    @JsonField("payment_intent_client_secret") private val paymentIntentClientSecret: String?,
    @JsonField("customer_id") private val customerId: String?,
    @JsonField("customer_ephemeral_key_secret") private val customerEphemeralKeySecret: String?,
    @JsonField("order_id") private val orderId: String?,
    @JsonField("checkout_token") private val checkoutToken: String?,
    @JsonField("currency_code") private val currencyCode: String?,
    @JsonField("amount") private val amount: String?,
    @JsonField("cancel_url") private val cancelUrl: String?,
    @JsonField("environment") private val environment: String?,
) {

    /**
     * Returns checkout_url exactly as parsed, with no check on its form.
     */
    fun getCheckoutUrl(): String {
        return checkoutUrl
    }
}
