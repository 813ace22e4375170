/*
 * Handles the retention dialog's watch-ad button. It reports a click tagged watch_ad, then asks
 * the registered rewarded ad loader to show an ad with the content's extras and ids. Results go to
 * a RetentionAdListener that holds the dialog weakly.
 */
package retention.popup

import android.view.View
import ad.rewarded.RewardedAdLoader2
import app.report.ReportUtil
import locator.ServiceLocator

internal class WatchAdClickListener(private val dialog: RetentionDialog) : android.view.View.OnClickListener {
    override fun onClick(v: View?) {
        val params = RetentionAnalytics.buildAnalyticsParams(dialog.content)
        params["click_content"] = "watch_ad"
        ReportUtil.report("ad_retention_popup_click", params, 4)
        // If no loader is registered, nothing further happens and the dialog stays open.
        ServiceLocator.get(RewardedAdLoader2::class.java)?.showAd(
            activity = dialog.activity,
            triggerEvent = "unlock_video",
            extras = buildMap<String, Any?> {
                // Content extras go in first, so series_id, video_id and ad_entrance override any
                // same-named keys from them.
                dialog.content?.extras?.let { extras -> putAll(extras) }
                dialog.content?.seriesId?.let { put("series_id", it) }
                dialog.content?.videoId?.let { put("video_id", it) }
                put("ad_entrance", "retention_popup")
            },
            listener = RetentionDialog.RetentionAdListener(dialog)
        )
    }
}
