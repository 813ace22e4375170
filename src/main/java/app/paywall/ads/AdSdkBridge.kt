/*
 * Defines one interface through which callers set up and release an ad SDK, bind it to the main
 * activity, subscribe to player events, show banners and send tracking events.
 */
package app.paywall.ads

import android.app.Activity
import android.content.Context
import android.view.View
import com.white.light.valvora.MainActivity
import app.paywall.ads.PlayerEventListener as PlayerStateChangedListener

// ==================== 广告 SDK + 埋点 ====================

/**
 * 广告 SDK 桥接接口
 */
interface AdSdkBridge {
    fun initialize()
    fun attachActivity(activity: MainActivity)
    fun logEvent(ctx: Context, adType: String, adUnit: String, eventName: String, state: Int, adId: String?)
    fun release()
    /**
     * Takes a PlayerEventListener under its imported alias.
     */
    fun registerAdListener(listener: PlayerStateChangedListener)
    fun unregisterAdListener(listener: PlayerStateChangedListener)
    fun showAdBanner(activity: Activity, adUnit: String, unitId: String, adPosition: String, index: Int, container: View)

    /** 埋点事件 */
    fun onEvent(event: String, action: String?, params: Map<String, Any?>?)
}
