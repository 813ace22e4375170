/*
 * Describes one activity banner parsed by Gson. Outside code can read only entryConfigs,
 * applogoDisplay and isEasterActivity, which compares the activity id with one fixed string.
 */
package com.white.light.valvora.service

import com.google.gson.annotations.SerializedName as JsonField

/**
 * Status is a number, but priority and both times stay raw strings; nothing here parses them.
 */
data class ActivityInfo(
    @JsonField("activity_name") private val activityName: String?,
    @JsonField("activity_id") private val activityId: String?,
    @JsonField("activity_desc") private val activityDesc: String?,
    @JsonField("status") private val status: Int?,
    @JsonField("start_time") private val startTime: String?,
    @JsonField("end_time") private val endTime: String?,
    @JsonField("entry_configs") val entryConfigs: List<EntryConfig>,
    @JsonField("applogo_display") val applogoDisplay: Int?,
    @JsonField("priority") private val priority: String?
) {
    // 判断是否为复活节活动
    val isEasterActivity: Boolean
        get() = activityId == "easter_activity_v1"
}
