/*
 * Watches the host lifecycle for one external checkout session to detect when the user comes back
 * from the external page. ON_STOP marks the session as gone to background. A later ON_START
 * re-shows loading and posts an ExternalReturnTask 500 ms later, but only when no confirmation is
 * running or dispatched and the scheme was not cancelled. Events are ignored unless this
 * observer's session is the executor's active checkout.
 */
package payment.external

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.log.Logger3
import payment.external.ExternalH5PurchaseExecutor.ActiveCheckout

internal class ExternalPageLifecycleObserver(
    private val manager: ExternalH5PurchaseExecutor,
    private val session: ActiveCheckout
) : LifecycleEventObserver{
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // Only the read of activeCheckout is under the lock; the session's flags are read and
        // written afterwards without it.
        val currentSession = synchronized(manager.lock) { manager.activeCheckout } ?: return
        val mainHandler = manager.mainHandler
        // Sessions are matched by orderId, so an observer left over from an earlier checkout does
        // nothing.
        if (currentSession.orderId != session.orderId) {
            return
        }

        when (event) {
            Lifecycle.Event.ON_START -> {
                // All five conditions must hold, so a foreground event with no background before
                // it does nothing.
                val shouldLog = currentSession.hasGoneBackground &&
                        !currentSession.confirmInFlight &&
                        !currentSession.hasDispatchedReturnConfirm &&
                        !currentSession.schemeCancelled &&
                        !currentSession.hasTriggeredPendingConfirmAfterReturn
                if (shouldLog) {
                    // Clearing the flag means a second ON_START without a new ON_STOP schedules
                    // nothing.
                    currentSession.hasGoneBackground = false
                    currentSession.loadingCallback?.showLoading(show = true, closeIsShow = false)
                    // Any earlier pending task is removed first, so at most one return task is
                    // queued for the session.
                    currentSession.pendingReturnConfirmRunnable?.let(mainHandler::removeCallbacks)
                    val returnTask = ExternalReturnTask(0, manager, session)
                    currentSession.pendingReturnConfirmRunnable = returnTask
                    // The task rechecks the session flags when it runs, so if a confirmation
                    // starts during the 500 ms it returns without dispatching.
                    mainHandler.postDelayed(returnTask, 500L)
                }
            }

            Lifecycle.Event.ON_STOP -> {
                // Only the first background transition is logged; repeated ON_STOP events just
                // keep the flag set.
                val shouldLog = !currentSession.hasGoneBackground
                currentSession.hasGoneBackground = true
                if (shouldLog) {
                    val orderId = currentSession.orderId
                    val storeOrderId = currentSession.storeOrderId
                    Logger3.info(
                        "PaymentFlowManager",
                        "purchaseExternalH5 app moved to background,orderId=$orderId,storeOrderId=$storeOrderId"
                    )
                }
            }

            else -> {}
        }
    }
}
