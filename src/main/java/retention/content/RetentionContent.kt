/*
 * A read-only view of the data a retention popup needs. Every property is nullable, so callers
 * must handle each one being absent.
 */
package retention.content

import com.white.light.popkon.unlock.impl.adincentive.entity.AdQuotaOverViewEntity

/** What the retention popup shows and reports: the drama, its cover and the ad quota. */
interface RetentionContent {
    val coverUrl: String?
    val unlockInfo: AdQuotaOverViewEntity?
    val extras: Map<String, Any?>?
    val seriesId: String?
    val videoId: String?
}
