package app.payment

import android.content.Intent
import app.log.Logger3

/**
 * The payment part's order manager. Here only the member the deep-link trampoline calls; the
 * payment part adds the rest.
 */
object OrderManager {
    /**
     * True when [intent] is the return of a web checkout (valvora689543://…) that this manager
     * took. The web checkout (ExternalH5PurchaseExecutor) is not in the build yet, so no return is
     * taken, and DeepLinkActivity routes the link as a valvora:// link.
     */
    fun handleCallback(intent: Intent): Boolean = false

    /** Reports a fault of the payment flow (the error log; this build has no report service). */
    fun reportError(message: String) {
        Logger3.reportException(message, "PaymentFlowManager", true)
    }
}
