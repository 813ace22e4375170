/*
 * Describes a store offer strategy that Gson maps from JSON: what kind of offer it is, whether the
 * user qualifies, and its discount terms.
 */
package com.white.light.valvora.iap.net

import com.google.gson.annotations.SerializedName as JsonField

/**
 * Every field is private and nullable, so an absent JSON key is typed as null and only this class
 * reads the values directly.
 */
data class StoreOffersStrategyDTO(
    @JsonField("offer_type") private val offerType: String?,
    @JsonField("offer_id") private val offerId: String?,
    @JsonField("eligibility") private val eligibility: String?,
    @JsonField("discount_period_count") private val discountPeriodCount: Int?,
    @JsonField("discount_price_cents") private val discountPriceCents: Long?,
    @JsonField("ineligibility_reason") private val ineligibilityReason: String?,
)
