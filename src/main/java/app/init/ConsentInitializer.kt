/*
 * Receives callbacks from a debug logger, the billing client and the Aliyun player, one for each
 * implemented interface. Consent to analytics turns on crash, error and ANR reporting only when
 * q_2.c() also returns true. Purchase updates are accepted without any action. URL hashing is
 * handed to AUIShortVideoListController.a.
 */
package app.init

import worker.runnable.DebugLogger
import reports.CrashReportCallback
import reports.ErrorReportCallback
import reports.AnrReportCallback
import com.alivc.player.playerkits.shortvideolist.controller.AUIShortVideoListController
import com.aliyun.player.AliPlayerGlobalSettings
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.facebook.q_2

class ConsentInitializer : DebugLogger.Callback, PurchasesUpdatedListener, AliPlayerGlobalSettings.OnGetUrlHashCallback {
    companion object {
        @JvmStatic
        fun toStringBuilder(sbTemp: String): StringBuilder {
            return StringBuilder().append(sbTemp)
        }
    }

    override fun onAnalyticsConsent(isUserConsent: Boolean) {
        // Declining consent does nothing here, so reporting that is already set up is not turned
        // off by this call.
        if (isUserConsent) {
            val e = (q_2.c())
            if (e) {
                DebugLogger.checkFeature(CrashReportCallback(0), DebugLogger.Feature.CrashReport)
                DebugLogger.checkFeature(ErrorReportCallback(0), DebugLogger.Feature.ErrorReport)
                DebugLogger.checkFeature(AnrReportCallback(0), DebugLogger.Feature.AnrReport)
            }
        }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase?>?) {
    }

    override fun getUrlHashCallback(path: String?): String? {
        return AUIShortVideoListController.a(path)
    }
}
