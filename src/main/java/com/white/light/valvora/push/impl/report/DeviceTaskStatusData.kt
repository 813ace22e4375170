/*
 * Holds one push status value, serialized by Gson under the field name "Enabled".
 */
package com.white.light.valvora.push.impl.report

import com.google.gson.annotations.SerializedName as JsonField

data class DeviceTaskStatusData(
    @field:JsonField("Enabled") private val enabled: Int)
