/*
 * Registration request body; each property is written under the snake_case JSON key given by
 * Gson's SerializedName, imported here as JsonField.
 */
package com.white.light.valvora.device.model

import com.google.gson.annotations.SerializedName as JsonField

/**
 * Only gaid and screenSize have defaults; the other nullable fields must still be passed, possibly
 * as null, and Gson by default leaves null fields out of the JSON.
 */
data class DeviceRegisterRequest(
    @JsonField("device_uuid")
    val deviceUUID: String,
    @JsonField("android_id")
    val androidId: String,
    @JsonField("gaid")
    val gaid: String? = null,
    @JsonField("install_seq")
    val installSeq: String,
    @JsonField("screen_size")
    val screenSize: String? = null,
    @JsonField("network_card_region")
    val networkCardRegion: String?,
    @JsonField("carrier_region")
    val carrierRegion: String?,
    @JsonField("mcc")
    val mcc: String?,
    @JsonField("cpu_model")
    val cpuMode: String?,
    @JsonField("cpu_freq_hz")
    val cpuFreqHz: Long?,
    @JsonField("gpu_model")
    val gpuModel: String?,
    @JsonField("ram_total_bytes")
    val ramTotalBytes: Long?,
    @JsonField("storage_total_bytes")
    val storageTotalBytes: Long?,
)
