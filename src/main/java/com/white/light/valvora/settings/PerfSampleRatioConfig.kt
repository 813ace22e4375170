/*
 * Holds the performance sampling ratios read from the "perf_sample_ratio" setting, one Double per
 * monitored area, and Gson maps each one from its snake_case JSON name.
 */
package com.white.light.valvora.settings

import com.google.gson.annotations.SerializedName as JsonField

/**
 * The no-argument instance sets every ratio to 0.1, and PerfSamplingInitTask uses it as the
 * fallback.
 */
data class PerfSampleRatioConfig(
    @field:JsonField("qos")            val qos: Double = 0.1,
    @field:JsonField("cdn_probe")      val cdnProbe: Double = 0.1,
    @field:JsonField("network")        val network: Double = 0.1,
    @field:JsonField("image")          val image: Double = 0.1,
    @field:JsonField("image_network")  val imageNetwork: Double = 0.1,
    @field:JsonField("webview_page")   val webviewPage: Double = 0.1,
    @field:JsonField("webview_bridge") val webviewBridge: Double = 0.1,
)
