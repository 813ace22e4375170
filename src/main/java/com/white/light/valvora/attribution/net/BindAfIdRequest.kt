package com.white.light.valvora.attribution.net

import json.JsonField

/**
 * Body for binding an AppsFlyer ID; afId may be null and is serialized under the key "afid".
 */
data class BindAfIdRequest(
    @field:JsonField("afid")
    val afId: String?
)
