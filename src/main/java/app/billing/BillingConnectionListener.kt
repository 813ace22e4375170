/*
 * Turns the billing client's connection callbacks into one AvailabilityResult and hands it to
 * BillingDiagnostics.reportAvailability, along with the reported flag it shares with the timeout
 * runnable. After a successful setup it probes two features, and the first unsupported one sets
 * the status.
 */
package app.billing

import android.content.Context
import android.os.Handler
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The availability check's connection: the setup answer (then, when connected, the product
 * details and subscriptions features) becomes one AvailabilityResult, reported once.
 */
class BillingConnectionListener(
    private val context: Context,
    private val handler: Handler,
    private val billingClient: BillingClient,
    private val reportOnce: (AvailabilityResult) -> Unit,
    private val reported: AtomicBoolean,
) : BillingClientStateListener {
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        var status = mapResponseCode(billingResult, null)
        var inApp: Boolean? = null
        var subs: Boolean? = null
        // Features are probed only after the setup succeeded; otherwise inApp and subs stay null
        // in the result.
        if (status == RequestStatus.Available) {
            val inAppResult = billingClient.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS)
            val subsResult = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
            inApp = inAppResult.responseCode == BillingClient.BillingResponseCode.OK
            subs = subsResult.responseCode == BillingClient.BillingResponseCode.OK
            // Product details is checked first, so when both features are unsupported the status
            // comes from the product-details answer.
            if (!inApp) status = mapResponseCode(inAppResult, BillingClient.FeatureType.PRODUCT_DETAILS)
            else if (!subs) status = mapResponseCode(subsResult, BillingClient.FeatureType.SUBSCRIPTIONS)
        }
        // available follows the final status, while responseCode and debugMessage still come from
        // the setup answer even when a feature check changed the status. For example, a setup that
        // maps to Available with subscriptions unsupported gives available false together with the
        // setup's own response code.
        val result = AvailabilityResult(
            status == RequestStatus.Available, status, billingResult.responseCode, billingResult.debugMessage,
            inApp, subs, BillingDiagnostics.collectEnvironment(context),
        )
        BillingDiagnostics.reportAvailability(reported, handler, billingClient, { reportOnce(it) }, result)
    }

    override fun onBillingServiceDisconnected() {
        // A disconnect goes down the same report path, with only the status and the environment
        // set.
        val result = AvailabilityResult(false, RequestStatus.ServiceDisconnected, null, null, null, null,
            BillingDiagnostics.collectEnvironment(context))
        BillingDiagnostics.reportAvailability(reported, handler, billingClient, { reportOnce(it) }, result)
    }
}
