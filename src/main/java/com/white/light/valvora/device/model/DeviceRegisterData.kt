package com.white.light.valvora.device.model

import json.JsonField

/**
 * Carries the device_id field as JSON.
 */
data class DeviceRegisterData(
    @JsonField("device_id")
    val deviceId: String,
)
