/*
 * Request body for the push status report, serialized by Gson as TaskCode and Enabled.
 */
package com.white.light.valvora.push.impl.report

import com.google.gson.annotations.SerializedName as JsonField

data class ReportDeviceTaskStatusRequest(
    @field:JsonField("TaskCode") private val taskCode: Int,
    @field:JsonField("Enabled") private val enabled: Int)
