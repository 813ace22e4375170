package com.white.light.valvora

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.paywall.ads.AdSdkBridge
import app.report.ReportUtil
import com.white.light.valvora.attribution.AttributionAdData
import locator.ServiceLocator

/**
 * The older launch screen. It holds the first-launch attribution state that
 * app.home.FirstLaunchAttributionHandler and AttributionCallback fill in, and once its launch
 * animation is over it opens the main page with the attributed link (out_app_scheme) and the app
 * link it was opened with (app_links_url). The manifest's launcher is MainActivity, which does the
 * same work through its splash-screen theme.
 */
class SplashActivity : AppCompatActivity() {
    /** The player link to open after launch, from the attribution. */
    @JvmField var outAppScheme: String? = null
    /** The clipboard text read on a first launch. */
    @JvmField var pendingScheme: String? = null
    @JvmField var appLinksUrl: String? = null
    @JvmField var userAgent: String = ""
    @JvmField var animationEnded = false
    @JvmField var attributionFound = false
    /** The device id is known, so the attribution request can go out. */
    @JvmField var hasDeviceInfo = false
    /** The attribution request went out. */
    @JvmField var launchHandled = false
    @JvmField val adSdkBridgeHolder: Lazy<AdSdkBridge?> = lazy { ServiceLocator.get(AdSdkBridge::class.java) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        appLinksUrl = intent?.dataString
        window.decorView.post { onAnimationEnd() }
    }

    private fun onAnimationEnd() {
        animationEnded = true
        if (isFinishing) return
        startActivity(
            Intent(this, MainActivity::class.java)
                .putExtra("out_app_scheme", outAppScheme)
                .putExtra("app_links_url", appLinksUrl)
        )
        finish()
    }

    companion object {
        const val DEFAULT_VALUE = 0

        /** Reports the launch's attribution as an activation; [jumped]: a player link was opened. */
        @JvmStatic
        fun reportClientActivation(adData: AttributionAdData?, origin: String, jumped: Boolean) =
            report("client_activation", adData, origin, jumped)

        /** Reports whether the launch's attribution held up (led to a player link). */
        @JvmStatic
        fun reportClientValidated(adData: AttributionAdData?, origin: String, jumped: Boolean) =
            report("client_validated", adData, origin, jumped)

        private fun report(event: String, adData: AttributionAdData?, origin: String, jumped: Boolean) {
            ReportUtil.report(
                event,
                mapOf(
                    "origin" to origin,
                    "is_jump" to if (jumped) 1 else 0,
                    "is_attributed" to if (adData != null) 1 else 0,
                    "promotion_id" to (adData?.adLinkId ?: ""),
                    "distributor_id" to (adData?.adDistributorId ?: ""),
                    "series_id" to (adData?.adSeriesId ?: ""),
                    "video_id" to (adData?.adVideoId ?: ""),
                    "attr_type" to (adData?.dataSource ?: ""),
                ),
                0
            )
        }
    }
}
