package com.white.light.popkon.unlock.impl.adincentive.entity

import com.google.gson.annotations.SerializedName as JsonField

/**
 * 广告配额概览实体。
 *
 * 用于描述总配额与已使用量。
 *
 * 解析为 [AdQuotaEntity] 中的 overview 字段。
 */
data class AdQuotaOverViewEntity(
    @field:JsonField("used") val usedQuota: Int?,
    @field:JsonField("total") val total: Int?
) {
    /** 已使用量与总数均非空，且 total > 0、used < total */
    val hasRemainingQuota: Boolean
        get() = usedQuota != null && total != null && total > 0 && usedQuota < total

    /**
     * Unlike hasRemainingQuota, this ignores usedQuota, so it is still true when the quota is used
     * up (for example, used = 5 and total = 5).
     */
    val hasPositiveTotal: Boolean
        get() = total != null && total > 0

    /** The ads the quota allows (the popup's "needed"). */
    fun adsNeeded(): Int = total ?: 0

    /** The ads already watched (the popup's "finished"). */
    fun adsFinished(): Int = usedQuota ?: 0
}
