package com.white.light.valvora.ad.net

import json.JsonField

/**
 * The request carries only the placement id.
 */
data class AdLoadRequest(@JsonField("placement_id") val placementId: String)
