/*
 * Tracks at most one external web checkout at a time in activeCheckout and routes its confirmation
 * results back to the caller. dispatchConfirm wraps the caller's listener in
 * ScopedPaymentCallback, marks the checkout as confirming, and passes a ClientPaymentResult to
 * host.onResult. The scoped callback then decides the checkout's fate: success or an ordinary
 * failure for the tracked order clears it, a cancel or a no-result failure keeps it for the next
 * return, and any result for a different order keeps it and reinstalls the return observer. Flag
 * changes made from callbacks are guarded by lock, and all delayed runnables run on the main
 * looper through mainHandler.
 */
package payment.external

import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.ProcessLifecycleOwner
import com.white.light.valvora.iap.net.ClientPaymentResult
import com.white.light.valvora.login.model.UserPreferencesRepository
import app.payment.PaymentCallback as PaymentListener
import app.log.Logger3
import app.payment.OrderManager.PaymentLoadingListener
import app.payment.PaymentCallback
import app.payment.PaymentError
import app.payment.PaymentFlowBase
import app.payment.PaymentResultListener
import payment.external.ExternalPageLifecycleObserver as ReturnObserver
import payment.external.ExternalReturnTask as PendingReturnConfirmRunnable
import payment.external.ShowLoadingRunnable as ShowCloseRunnable

internal class ExternalH5PurchaseExecutor(host: CheckoutListener) :
    PaymentFlowBase<ExternalH5PurchaseExecutor.CheckoutListener>(host) {

    interface CheckoutListener : PaymentResultListener

    data class ConfirmArgs(
        val orderId: String,
        val storeOrderId: String?,
        val storeKey: String,
    )

    /**
     * Mutable state for one checkout: the identity fields are fixed at creation, while the var
     * flags and the observer and runnable handles change as confirms start, fail or are cancelled.
     */
    data class ActiveCheckout(
        val orderId: String,
        val storeOrderId: String?,
        val paymentMethodKey: String,
        val showNoResultFailurePromptAfterFirstReturnQuery: Boolean = true,
        val onlyPendingConfirmOnceAfterReturn: Boolean = true,
        val delegateCallback: PaymentListener,
        val loadingCallback: PaymentLoadingListener?,
        val uid: String,
        var hasGoneBackground: Boolean = false,
        var hasTriggeredPendingConfirmAfterReturn: Boolean = false,
        var schemeCancelled: Boolean = false,
        var confirmInFlight: Boolean = false,
        var hasDispatchedReturnConfirm: Boolean = false,
        var hasShownNoResultFailurePrompt: Boolean = false,
        var returnObserver: ReturnObserver? = null,
        var pendingReturnConfirmRunnable: PendingReturnConfirmRunnable? = null,
        var showCloseRunnable: ShowCloseRunnable? = null,
    )

    /**
     * Listener that ignores every payment event.
     */
    object NoOpCallback : PaymentCallback {
        override fun onPaymentSuccess(orderId: String, shouldContinuePolling: Boolean) = Unit

        override fun onPaymentCancelled(errorMsg: String) = Unit

        override fun onPaymentFailed(
            error: PaymentError,
            errorMsg: String?,
            isSuspended: Boolean,
        ) = Unit

    }

    /**
     * The single tracked checkout; a new confirm or return acts on whatever is stored here, and
     * null means nothing is being tracked.
     */
    var activeCheckout: ActiveCheckout? = null
    var paymentMethodKey: String = "PAYPAL_CHECKOUT"
    /**
     * Posts and removes the close-prompt and return-confirm runnables on the main thread.
     */
    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Guards activeCheckout and the flag updates done from the result callbacks.
     */
    val lock = Any()

    /**
     * trackedOrderId is the checkout's own order and confirmOrderId the order actually confirmed;
     * they differ when a return names another order, and only matching ids may clear or reset the
     * tracked checkout.
     */
    inner class ScopedPaymentCallback(
        private val trackedOrderId: String,
        private val confirmOrderId: String,
        private val delegateCallback: PaymentListener,
    ) : PaymentCallback {
        override fun onPaymentSuccess(orderId: String, shouldContinuePolling: Boolean) {
            if (trackedOrderId == confirmOrderId) {
                clearActiveCheckout(confirmOrderId)
            } else {
                keepCheckoutAfterForeignConfirm(trackedOrderId, confirmOrderId)
            }
            delegateCallback.onPaymentSuccess(orderId, shouldContinuePolling)
        }

        override fun onPaymentCancelled(errorMsg: String) {
            if (trackedOrderId == confirmOrderId) {
                // The checkout is kept rather than cleared, so the user can return and confirm
                // again; confirm and background flags are reset and schemeCancelled is set.
                synchronized(lock) {
                    val checkout = activeCheckout
                    if (checkout != null && checkout.orderId == trackedOrderId) {
                        checkout.confirmInFlight = false
                        checkout.hasDispatchedReturnConfirm = false
                        checkout.hasGoneBackground = false
                        checkout.schemeCancelled = true
                        // Dropping queued runnables stops a pending return confirm or close prompt
                        // from firing after the cancel.
                        checkout.pendingReturnConfirmRunnable?.let(mainHandler::removeCallbacks)
                        checkout.pendingReturnConfirmRunnable = null
                        checkout.showCloseRunnable?.let(mainHandler::removeCallbacks)
                        checkout.showCloseRunnable = null
                        Logger3.d(
                            LOG_TAG,
                            12,
                            "purchaseExternalH5 retain active checkout after scheme cancelled,orderId=${checkout.orderId},storeOrderId=${checkout.storeOrderId}",
                            false
                        )
                    }
                }
            } else {
                keepCheckoutAfterForeignConfirm(trackedOrderId, confirmOrderId)
            }
            delegateCallback.onPaymentCancelled(errorMsg)
        }

        override fun onPaymentFailed(
            error: PaymentError,
            errorMsg: String?,
            isSuspended: Boolean,
        ) {
            // A no-result answer means the order is not settled yet, so the checkout is kept
            // instead of cleared.
            if (error == PaymentError.PurchaseNoResultFoundError) {
                if (trackedOrderId != confirmOrderId) {
                    keepCheckoutAfterForeignConfirm(trackedOrderId, confirmOrderId)
                    delegateCallback.onPaymentFailed(error, errorMsg, isSuspended)
                    return
                }
                var shouldMonitorReturn = false
                val shouldDispatchFailureToActivity = synchronized(lock) {
                    val checkout = activeCheckout
                    // If the checkout is gone or was replaced, nothing is dispatched, so the
                    // failure prompt is not repeated for a stale order.
                    if (checkout == null || checkout.orderId != trackedOrderId) {
                        false
                    } else {
                        checkout.confirmInFlight = false
                        checkout.hasDispatchedReturnConfirm = false
                        checkout.pendingReturnConfirmRunnable?.let(mainHandler::removeCallbacks)
                        checkout.pendingReturnConfirmRunnable = null
                        checkout.showCloseRunnable?.let(mainHandler::removeCallbacks)
                        checkout.showCloseRunnable = null
                        // Monitoring restarts only when no observer is installed and no
                        // return-triggered confirm has run yet, so one return cannot start a
                        // second watch.
                        shouldMonitorReturn = checkout.returnObserver == null &&
                            !checkout.hasTriggeredPendingConfirmAfterReturn
                        checkout.hasShownNoResultFailurePrompt = true
                        Logger3.d(
                            LOG_TAG,
                            12,
                            "purchaseExternalH5 keep latest checkout for next foreground,orderId=${checkout.orderId},storeOrderId=${checkout.storeOrderId},shouldShowFailurePrompt=true,hasDispatchedReturnConfirm=${checkout.hasDispatchedReturnConfirm},hasTriggeredPendingConfirmAfterReturn=${checkout.hasTriggeredPendingConfirmAfterReturn},onlyPendingConfirmOnceAfterReturn=$ONLY_PENDING_CONFIRM_ONCE_AFTER_RETURN,shouldRestartMonitor=$shouldMonitorReturn",
                            false
                        )
                        true
                    }
                }
                // This return skips the delegate too, so the listener is not told about the
                // repeated failure.
                if (!shouldDispatchFailureToActivity) {
                    Logger3.d(
                        LOG_TAG,
                        12,
                        "purchaseExternalH5 suppress repeated no-result failure prompt,orderId=$trackedOrderId",
                        false
                    )
                    return
                }
                if (shouldMonitorReturn) {
                    restartReturnMonitor()
                }
            } else {
                // Any other failure ends the checkout if it was for the tracked order.
                if (trackedOrderId == confirmOrderId) {
                    clearActiveCheckout(confirmOrderId)
                } else {
                    keepCheckoutAfterForeignConfirm(trackedOrderId, confirmOrderId)
                }
            }
            delegateCallback.onPaymentFailed(error, errorMsg, isSuspended)
        }
    }

    // Marks the checkout as confirming and optionally schedules the close prompt.
    fun markConfirmInFlight(checkout: ActiveCheckout, scheduleShowClose: Boolean) {
        checkout.hasGoneBackground = false
        checkout.confirmInFlight = true
        checkout.hasDispatchedReturnConfirm = true
        checkout.returnObserver?.let { ProcessLifecycleOwner.get().lifecycle.removeObserver(it) }
        checkout.pendingReturnConfirmRunnable?.let(mainHandler::removeCallbacks)
        checkout.returnObserver = null
        checkout.pendingReturnConfirmRunnable = null
        checkout.pendingReturnConfirmRunnable = null
        checkout.showCloseRunnable?.let(mainHandler::removeCallbacks)
        checkout.showCloseRunnable = null
        checkout.loadingCallback?.showLoading(true, false)
        if (scheduleShowClose) {
            checkout.showCloseRunnable?.let(mainHandler::removeCallbacks)
            val runnable = ShowCloseRunnable(this, checkout)
            checkout.showCloseRunnable = runnable
            mainHandler.postDelayed(runnable, 6000L)
        }
    }

    // A null orderId clears whatever checkout is active.
    fun clearActiveCheckout(orderId: String?) {
        synchronized(lock) {
            // The return inside synchronized leaves the whole method, so an absent checkout is a
            // no-op.
            val checkout = activeCheckout ?: return
            if (orderId != null && checkout.orderId != orderId) {
                return
            }
            Logger3.d(
                LOG_TAG,
                12,
                "purchaseExternalH5 clear active checkout,orderId=${checkout.orderId},storeOrderId=${checkout.storeOrderId},confirmInFlight=${checkout.confirmInFlight},hasDispatchedReturnConfirm=${checkout.hasDispatchedReturnConfirm},hasShownNoResultFailurePrompt=${checkout.hasShownNoResultFailurePrompt}",
                false
            )
            // Observer and runnables are released before the reference is dropped, so no pending
            // work outlives the checkout.
            releaseCheckoutCallbacks(checkout)
            activeCheckout = null
        }
    }

    /**
     * Unregisters the lifecycle observer and cancels both handler runnables, then nulls the
     * handles.
     */
    fun releaseCheckoutCallbacks(checkout: ActiveCheckout) {
        checkout.returnObserver?.let { ProcessLifecycleOwner.get().lifecycle.removeObserver(it) }
        checkout.pendingReturnConfirmRunnable?.let(mainHandler::removeCallbacks)
        checkout.showCloseRunnable?.let(mainHandler::removeCallbacks)
        checkout.returnObserver = null
        checkout.pendingReturnConfirmRunnable = null
        checkout.showCloseRunnable = null
    }

    /**
     * Order matters: the scoped callback captures both order ids first, schemeCancelled is cleared
     * and the checkout marked in flight, and only then is the result handed to host.onResult with
     * the confirm order's id, store order id and store key.
     */
    fun dispatchConfirm(
        checkout: ActiveCheckout,
        args: ConfirmArgs,
        status: String,
        message: String,
        source: String,
    ) {
        val callback = ScopedPaymentCallback(checkout.orderId, args.orderId, checkout.delegateCallback)
        checkout.schemeCancelled = false
        markConfirmInFlight(checkout, true)
        Logger3.d(
            LOG_TAG,
            12,
            "$source,trackingOrderId=${checkout.orderId},confirmOrderId=${args.orderId},confirmStoreOrderId=${args.storeOrderId}",
            false
        )
        logUidChangedBeforeConfirm(checkout, args, source)
        host.onResult(
            ClientPaymentResult(
                status,
                1999,
                message,
                storeOrderId = args.storeOrderId,
                store = args.storeKey,
            ),
            callback,
            checkout.loadingCallback,
            args.orderId
        )
    }

    /**
     * Resets the tracked checkout after a result for another order, so it stays ready for its own
     * confirm; a new observer is added only if none is installed.
     */
    fun keepCheckoutAfterForeignConfirm(trackedOrderId: String, confirmedOrderId: String) {
        val shouldRestartMonitor = synchronized(lock) {
            // These returns leave the method entirely, so the monitor is not restarted when the
            // checkout is missing or replaced.
            val checkout = activeCheckout ?: return
            if (checkout.orderId != trackedOrderId) {
                return
            }
            checkout.confirmInFlight = false
            checkout.hasDispatchedReturnConfirm = false
            checkout.hasGoneBackground = false
            checkout.pendingReturnConfirmRunnable?.let(mainHandler::removeCallbacks)
            checkout.pendingReturnConfirmRunnable = null
            checkout.showCloseRunnable?.let(mainHandler::removeCallbacks)
            checkout.showCloseRunnable = null
            val restart = checkout.returnObserver == null
            Logger3.d(
                LOG_TAG,
                12,
                "purchaseExternalH5 keep active checkout after foreign confirm,trackedOrderId=$trackedOrderId,confirmedOrderId=$confirmedOrderId,shouldRestartMonitor=$restart",
                false
            )
            restart
        }
        if (shouldRestartMonitor) {
            restartReturnMonitor()
        }
    }

    fun restartReturnMonitor() {
        // Only the read of activeCheckout is locked; the observer is then swapped for whichever
        // checkout was active at that moment.
        val checkout = synchronized(lock) { activeCheckout } ?: return
        checkout.returnObserver?.let { ProcessLifecycleOwner.get().lifecycle.removeObserver(it) }
        checkout.pendingReturnConfirmRunnable?.let(mainHandler::removeCallbacks)
        checkout.pendingReturnConfirmRunnable = null
        val observer = ReturnObserver(this, checkout)
        checkout.returnObserver = observer
        ProcessLifecycleOwner.get().lifecycle.addObserver(observer)
    }

    companion object {
        private const val LOG_TAG = "PaymentFlowManager"

        /**
         * Read only for the log line.
         */
        private const val ONLY_PENDING_CONFIRM_ONCE_AFTER_RETURN = true

        /**
         * The last path segment wins when not blank, so for ".../pay/abc?orderId=x" the result is
         * "abc"; with no usable segment the orderId query parameter is used, and null comes back
         * when both are blank or missing.
         */
        fun extractOrderId(uri: Uri): String? {
            val pathOrderId = uri.lastPathSegment?.takeIf(String::isNotBlank)
            if (pathOrderId != null) {
                return pathOrderId
            }

            return uri.getQueryParameter("orderId")?.takeIf(String::isNotBlank)
        }

        /**
         * Only logs; when the signed-in user id differs from the one stored with the checkout,
         * both ids and the order ids are written, and the confirm still goes ahead.
         */
        fun logUidChangedBeforeConfirm(
            checkout: ActiveCheckout,
            args: ConfirmArgs,
            source: String,
        ) {
            val currentUid = UserPreferencesRepository.getInstance().getUserId().orEmpty()
            if (currentUid == checkout.uid) {
                return
            }

            Logger3.d(
                LOG_TAG,
                12,
                buildString {
                    append("purchaseExternalH5 uid changed before confirm,")
                    append("source=$source,")
                    append("trackedOrderId=${checkout.orderId},")
                    append("confirmOrderId=${args.orderId},")
                    append("storeOrderId=${args.storeOrderId},")
                    append("checkoutUid=${checkout.uid},")
                    append("currentUid=$currentUid")
                },
                false
            )
        }
    }
}
