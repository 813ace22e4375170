/*
 * Handles an attribution result for the splash screen. If the splash has no out-app scheme yet, it
 * either stores the ad's player URI as that scheme or, once the splash animation has ended and a
 * URI exists, logs an ad event through the SDK bridge. Activation and validation are reported on
 * every callback.
 */
package app.home

import appcontext.AppContextHolder
import com.white.light.valvora.SplashActivity
import com.white.light.valvora.attribution.AttributionAdData

class AttributionCallback(@JvmField val splashActivity: SplashActivity): (AttributionAdData?) -> Unit {
    override fun invoke(adData: AttributionAdData?) {
        // 回调到达时 outAppScheme 是否为空，用于激活/校验上报
        val schemeEmpty = splashActivity.outAppScheme.isNullOrEmpty()
        if (splashActivity.outAppScheme.isNullOrEmpty()) {
            if (splashActivity.animationEnded) {
                // 动画已结束：有播放页 URI 时交给广告 SDK 上报点击
                val str = adData?.buildPlayerUri(false)
                if (!str.isNullOrEmpty()) {
                    val sdkBridgeApi = splashActivity.adSdkBridgeHolder.value
                    if (sdkBridgeApi != null) {
                        val app = AppContextHolder.dramaApplication
                        // The context comes from dramaApplication when it is set, otherwise from
                        // application; if neither is set, this throws.
                        val context = if (app != null) app.applicationContext else AppContextHolder.application
                            ?: throw IllegalStateException("ContextProvider not initialized. Call AppContext.init() first.")
                        sdkBridgeApi.logEvent(
                            context,
                            adData!!.adSeriesId!!,
                            "ad",
                            "first_launch",
                            1,
                            adData.adVideoId
                        )
                    }
                } else {
                    splashActivity.outAppScheme = adData?.buildPlayerUri(false)
                }
            } else {
                // 动画未结束：预写 outAppScheme
                splashActivity.outAppScheme = adData?.buildPlayerUri(false)
            }
        }
        // Both reports run on every callback and use the emptiness captured before any write to
        // outAppScheme.
        SplashActivity.reportClientActivation(adData, "rd", schemeEmpty)
        SplashActivity.reportClientValidated(adData, "rd", schemeEmpty)
    }

}
