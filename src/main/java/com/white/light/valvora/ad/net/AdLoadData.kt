/*
 * Gson-mapped payload holding one ad unit id under the JSON key ad_unit_id.
 */
package com.white.light.valvora.ad.net

import com.google.gson.annotations.SerializedName as JsonField

data class AdLoadData(@JsonField("ad_unit_id") val adUnitId: String)
