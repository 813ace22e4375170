package com.white.light.valvora.iap.net

import com.google.gson.annotations.SerializedName as JsonField

/** 活动信息（倒计时、标题等） */
data class ActivityMetaDTO(
    @JsonField("activity_id") val activityId: String,
    @JsonField("activity_instance_id") val activityInstanceId: String?,
    @JsonField("offer_id") val offerId: String?,
    @JsonField("experiment_bucket") val experimentBucket: String?,
    @JsonField("valid_from") val validFrom: Long?,
    @JsonField("valid_until") val validUntil: Long?,
    @JsonField("remain_ms") val remainMs: Long?,
    @JsonField("title") val title: String?)
