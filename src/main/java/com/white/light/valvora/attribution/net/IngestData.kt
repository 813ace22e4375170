/*
 * Gson payload carrying three nullable SDK strings, serialized under the keys af_sdk, fb_sdk and
 * tt_sdk.
 */
package com.white.light.valvora.attribution.net

import com.google.gson.annotations.SerializedName as JsonField

data class IngestData(
    @field:JsonField("af_sdk")
    val afSdk: String?,
    @field:JsonField("fb_sdk")
    val fbSdk: String?,
    @field:JsonField("tt_sdk")
    val ttSdk: String?
)
