/*
 * Handles the watch-ad button on the sticky retention panel. Once VIP status is resolved and the
 * click passes debounce, it logs the click and reports an unlock-entry click. It then asks the
 * rewarded ad loader to show an ad carrying the panel's ids. Ad results go to a WeakAdListener
 * bound to the view, and if the call yields null the panel is shown again instead.
 */
package retention.popup

import app.log.Logger3
import com.white.light.popkon.unlock.impl.adincentive.ui.PlayerStickyRetentionView
import ad.rewarded.RewardedAdLoader2
import locator.ServiceLocator
import debounce.ClickDebounce

internal class PanelWatchAdClickListener(private val playerView: PlayerStickyRetentionView) : android.view.View.OnClickListener {
    override fun onClick(v: android.view.View?) {
        // Clicks that arrive before VIP status is resolved are dropped before the debounce check
        // is reached.
        if (!playerView.isVipResolved) return
        val info = playerView.retentionInfo
        if (ClickDebounce.shouldSkip()) return
        Logger3.d(
            "PlayerStickyRetentionView",
            12,
            "onWatchAdClick, dramaId=${info?.seriesId}, chapterId=${info?.videoId}",
            false
        )
        RetentionAnalytics.trackUnlockEntryClick(info, "watch_ad")
        ServiceLocator.get(RewardedAdLoader2::class.java)?.showAd(
            activity = playerView.activity,
            triggerEvent = "unlock_video",
            extras = buildMap<String, Any?> {
                // Extras go in first, so the explicit series_id, video_id and ad_entrance entries
                // overwrite any same-named keys from them.
                info?.extras?.let { extras -> putAll(extras) }
                info?.seriesId?.let { put("series_id", it) }
                info?.videoId?.let { put("video_id", it) }
                put("ad_entrance", "alt_unlock_panel")
            },
            listener = PlayerStickyRetentionView.WeakAdListener(playerView)
        ) ?: run {
            Logger3.d("PlayerStickyRetentionView", 12, "showAdAndUnlock: IAdService not available, staying visible", false)
            playerView.showIfActive()
        }
    }
}
