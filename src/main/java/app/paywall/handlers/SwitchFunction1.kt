/*
 * A function adapter dispatched by kind. Kind 0 replaces the store adapter's offer products with
 * the given list. Any other kind takes a cold-launch scheme string. For player links it reads the
 * drama and chapter ids and logs them beside the bundled values. When a drama id is present, it
 * restarts the attribution timers and logs a first-launch ad event through the home view model's
 * holder.
 */
package app.paywall.handlers

import android.net.Uri
import app.log.Logger3 as Logger
import app.paywall.ads.AdSdkBridge
import app.launch.AppStartTimer
import com.white.light.valvora.MainActivity
import com.white.light.valvora.iap.paywall.PaywallProductInfo
import com.white.light.valvora.paywall.ui.ValvoraStoreActivity
import com.white.light.valvora.player.bundled.BundledDramaLoader

/** 按 kind 分发：0 刷新商品列表，其余为冷启动 attribution 的 jumpCallback（1 转发错误回调：profilecallbacks.UserProfileError）。 */
internal class SwitchFunction1(private val target: Any?, private val kind: Int) : Function1<Any?, Unit> {
    override fun invoke(p1: Any?) {
        when (kind) {
            0 -> {
                val act = target as ValvoraStoreActivity
                @Suppress("UNCHECKED_CAST")
                val list = p1 as List<PaywallProductInfo>
                act.adapter.setOfferProducts(list)
            }
            else -> {
                val act = target as MainActivity
                // An argument that is not a String throws ClassCastException here.
                val scheme = p1 as String
                Logger.d("AttributionHelper", 12, "coldLaunch jumpCallback: scheme=$scheme", false)
                if (scheme.startsWith("valvora://player")) {
                    val uri = Uri.parse(scheme)
                    // Either query parameter is null when it is missing from the URI.
                    val dramaId = uri.getQueryParameter("drama_id")
                    val chapterId = uri.getQueryParameter("chapter_id")
                    // The bundled ids are used only for logging. With no bundled entries, the
                    // literal fallback strings are logged.
                    val defaultDramaId = BundledDramaLoader.entries.firstOrNull()?.dramaId ?: "CONFIGURE_DRAMA_ID"
                    val defaultChapterId = BundledDramaLoader.entries.firstOrNull()?.chapterId ?: "CONFIGURE_CHAPTER_ID"
                    Logger.d(
                        "AttributionHelper", 12,
                        "coldLaunch attribution: dramaId=$dramaId, chapterId=$chapterId, bundledDramaId=$defaultDramaId, bundledChapterId=$defaultChapterId",
                        false
                    )
                    // A missing or empty drama_id skips the timers and the event. chapterId may
                    // still be null when passed on.
                    if (!dramaId.isNullOrEmpty()) {
                        // All three attribution timers are reset before the success timer starts,
                        // so earlier readings do not carry over.
                        AppStartTimer.reset(
                            "attribution_success_time_consuming",
                            "attribution_enter_video_time_consuming",
                            "attribution_video_first_frame_time_consuming"
                        )
                        AppStartTimer.start("attribution_success_time_consuming")
                        (act.homeViewModelHolder.value as AdSdkBridge?)
                            ?.logEvent(act, dramaId, "ad", "first_launch", 1, chapterId)
                        // This is logged even when the holder's value is null and no event was
                        // sent.
                        Logger.d("AttributionHelper", 12, "playDrama dramaId=$dramaId, chapterId=$chapterId", false)
                    }
                }
            }
        }
    }
}
