/*
 * Builds the shared analytics parameter map for retention events and reports unlock-entry clicks
 * with it. The dialog and panel listeners add a click_content key to this map before reporting.
 */
package retention.popup

import app.report.ReportUtil
import retention.content.RetentionContent

internal object RetentionAnalytics {

    // Values from the content's extras take precedence over the content's own ids.
    fun buildAnalyticsParams(content: RetentionContent?): HashMap<String, Any> {
        // Missing content or unlock info reports 0 finished ads, while ads_need is always 1
        // whatever the content says.
        val adsFinished = content?.unlockInfo?.adsFinished() ?: 0
        val item = content?.extras
        // Example: extras series_id "s1" with content.seriesId "s2" reports "s1". If neither is
        // present, an empty string is reported.
        val params = hashMapOf<String, Any>(
            "series_id" to (item?.get("series_id") ?: content?.seriesId ?: ""),
            "series_name" to (item?.get("series_name") ?: ""),
            "video_id" to (item?.get("video_id") ?: content?.videoId ?: ""),
            "order" to (item?.get("order") ?: 0),
            "module_name" to (item?.get("module_name") ?: ""),
            "tab_name" to (item?.get("tab_name") ?: ""),
            "ads_need" to 1,
            "ads_finish" to adsFinished
        )
        // A new mutable map is built on every call, so callers can add keys without affecting one
        // another.
        return params
    }

    fun trackUnlockEntryClick(
        info: RetentionContent?,
        clickContent: String
    ) {
        val params = buildAnalyticsParams(info)
        params["click_content"] = clickContent
        ReportUtil.report("ad_unlock_entry_click", params, 4)
    }
}
