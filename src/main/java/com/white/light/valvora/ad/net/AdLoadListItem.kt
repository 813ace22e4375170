/*
 * Gson-mapped pair that links a placement id to an ad unit id, under the JSON keys placement_id
 * and ad_unit_id.
 */
package com.white.light.valvora.ad.net

import com.google.gson.annotations.SerializedName as JsonField

data class AdLoadListItem(
    @JsonField("placement_id") val placementId: String,
    @JsonField("ad_unit_id") val adUnitId: String,
)
