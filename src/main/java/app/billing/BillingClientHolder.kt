/*
 * Timeout runnable for the availability check. It builds a failed result with status Error and
 * only the environment filled in, then passes it down the same report path as the connection
 * listener, with the same reported flag.
 */
package app.billing

import android.content.Context
import android.os.Handler
import com.android.billingclient.api.BillingClient
import java.util.concurrent.atomic.AtomicBoolean

/** The availability check's timeout: with no answer by then, the check reports a timeout. */
class BillingClientHolder(
    private val context: Context,
    private val handler: Handler,
    private val billingClient: BillingClient,
    private val reportOnce: (AvailabilityResult) -> Unit,
    private val reported: AtomicBoolean,
) : Runnable {
    override fun run() {
        val result = AvailabilityResult(false, RequestStatus.Error, null, "billing setup timeout", null, null,
            BillingDiagnostics.collectEnvironment(context))
        BillingDiagnostics.reportAvailability(reported, handler, billingClient, { reportOnce(it) }, result)
    }
}
