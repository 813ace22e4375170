/*
 * Registration response body: the backend's device id under "device_id".
 */
package com.white.light.valvora.device.model

import com.google.gson.annotations.SerializedName as JsonField

data class DeviceRegisterData(
    @JsonField("device_id")
    val deviceId: String,
)
