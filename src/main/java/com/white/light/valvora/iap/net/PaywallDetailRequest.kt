/*
 * Request body for paywall details, carrying a view count and a source string.
 */
package com.white.light.valvora.iap.net

import com.google.gson.annotations.SerializedName as JsonField

data class PaywallDetailRequest(
    @JsonField("view_count") val viewCount: Long,
    @JsonField("source") val source: String
)
