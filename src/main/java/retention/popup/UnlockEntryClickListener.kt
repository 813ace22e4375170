/*
 * Handles the panel's go-VIP entry. After debounce it reports the click and marks the panel so
 * ResumeObserver checks membership on return. It then opens the VIP page through an in-app webview
 * deep link.
 */
package retention.popup

import app.deeplink.ActivityNavigator
import com.white.light.popkon.unlock.impl.adincentive.ui.PlayerStickyRetentionView
import debounce.ClickDebounce

internal class UnlockEntryClickListener(private val playerView: PlayerStickyRetentionView) : android.view.View.OnClickListener {
    override fun onClick(v: android.view.View?) {
        if (ClickDebounce.shouldSkip()) return
        RetentionAnalytics.trackUnlockEntryClick(playerView.retentionInfo, "go_vip")
        // Must be set before navigating, because ResumeObserver rechecks VIP on resume only while
        // this flag is true.
        playerView.isShowing = true
        val activity = playerView.activity
        val vipUrl = "https://vip.example/vip?_isVip=false&_from=ad_unlock_entry"
        // The VIP page address is passed as an encoded url query parameter, together with a flag
        // that hides the navigation bar.
        val webviewUrl = android.net.Uri.parse("valvora://webview").buildUpon()
            .appendQueryParameter("url", vipUrl)
            .appendQueryParameter("hideNavBar", "true")
            .build().toString()
        ActivityNavigator.open(activity, webviewUrl)
    }
}
