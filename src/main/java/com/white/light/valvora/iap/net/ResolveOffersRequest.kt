package com.white.light.valvora.iap.net

import com.google.gson.annotations.SerializedName as JsonField

/**
 * Request body for resolving the paywall offers.
 *
 * - `triggerDramaId` may be `null`.
 */
data class ResolveOffersRequest(
    @JsonField("scene") private val scene: String,
    @JsonField("action") private val action: String,
    @JsonField("trigger_drama_id") private val triggerDramaId: String?,
)
