package com.white.light.valvora.attribution.net

import com.google.gson.annotations.SerializedName as JsonField

/**
 * Landing attribution request.
 */
data class LandingRequest(
    @field:JsonField("deeplink")
    val deeplink: String?,
    @field:JsonField("clipboard")
    val clipboard: String?,
    @field:JsonField("track_type")
    val trackType: Int,
    @field:JsonField("ua")
    val ua: String?,
    @field:JsonField("gaid")
    val gaid: String?,
    @field:JsonField("afid")
    val afid: String?,
    @field:JsonField("android_id")
    val androidId: String,
    @field:JsonField("ingest_data")
    val ingestData: IngestData?
)
