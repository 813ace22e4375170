/*
 * Gson request body for a playback-position report. Each nullable property is serialized under its
 * snake_case JSON name.
 */
package com.white.light.popkon.history.net

import com.google.gson.annotations.SerializedName as JsonField

data class ReportProgressRequest(
    @field:JsonField("drama_id") val dramaId: Long?,
    @field:JsonField("chapter_id") val chapterId: Long?,
    @field:JsonField("current_time") val currentTime: Long?,
    @field:JsonField("unlocked_reason") val unlockedReason: Int?
)
