package com.white.light.valvora.ad.net

import json.JsonField

/**
 * The JSON key ad_unit_id maps to adUnitId.
 */
data class AdLoadData(@JsonField("ad_unit_id") val adUnitId: String)
