/*
 * Wraps the ad-quota overview, its ids and the extras as a RetentionContent; overview and listener
 * are second names for entity and sourceId.
 */
package adquota

import com.white.light.popkon.unlock.impl.adincentive.entity.AdQuotaOverViewEntity
import retention.content.RetentionContent

/**
 * The payload of an Eligible / AdEnabledButNoQuota result: the quota overview and the ids the
 * player exit asked about. The retention popup reads it as its content.
 */
class QuotaPayload(
    @JvmField val entity: AdQuotaOverViewEntity,
    val sourceId: String?,
    override val seriesId: String?,
    override val videoId: String?,
    override val extras: Map<String, Any?>?,
) : RetentionContent {
    /**
     * Read from extras under "cover" and turned into a string; null when extras or the key is
     * missing.
     */
    override val coverUrl: String? get() = extras?.get("cover")?.toString()
    override val unlockInfo: AdQuotaOverViewEntity get() = entity

    /** The sticky retention panel's names: the quota overview, and the context the exit came from. */
    val overview: AdQuotaOverViewEntity get() = entity
    val listener: String? get() = sourceId
}
