package com.white.light.popkon.unlock.impl.adincentive.entity

import com.google.gson.annotations.SerializedName as JsonField

/**
 * 通用广告次数配额实体。
 *
 * 仅描述广告配额数据，配额概览对应 "overview" 字段。
 */
data class AdQuotaEntity(@field:JsonField("overview") val adOverViewEntity: AdQuotaOverViewEntity?)
