/*
 * Client-side product price: raw amount text, currency code and display-formatted string, all
 * non-null.
 */
package com.white.light.valvora.iap.net

import com.google.gson.annotations.SerializedName as JsonField

data class ClientProductParamsDTO(
    @JsonField("amount_string") val amountString: String,
    @JsonField("currency_code") val currencyCode: String,
    @JsonField("formatted_string") val formattedString: String,
)
