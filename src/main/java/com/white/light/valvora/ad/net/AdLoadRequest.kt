/*
 * Gson-mapped request body holding only a placement id, serialized under placement_id.
 */
package com.white.light.valvora.ad.net

import com.google.gson.annotations.SerializedName as JsonField

data class AdLoadRequest(@JsonField("placement_id") val placementId: String)
