/*
 * Base for purchase flows whose host does the order work. startPayment maps the request's scene to
 * paywall and activity parameters, builds CreateOrderParams, and asks the host to create the order
 * in the activity's lifecycle scope, passing an OrderResultHandler to route the result. The
 * companion's throttle limits how fast purchases can start, using one counter that every flow
 * shares.
 */
package app.payment

import android.os.SystemClock
import app.log.Logger3
import lifecyclescope.LifecycleScope
import app.payment.SceneOrderParams as OrderParams

internal abstract class PaymentFlowBase<HOST : PaymentFlowBase.PaymentFlowHost>(
    val host: HOST
) {
    fun startPayment(
        request: OrderBackedPaymentRequest,
        onSuccess: (OrderResult.SuccessResult) -> Unit
    ) {
        val lifecycleScope =
            LifecycleScope.from(request.activity.lifecycle)
        val params: OrderParams = SceneMapper.toOrderParams(request.scene)
        val createOrderParams = CreateOrderParams(
            request.productId,
            request.thirdProductId,
            request.productType,
            params.paywallId,
            params.paywallVersion,
            params.paywallChecksum,
            params.activityId,
            params.activityInstanceId,
            request.orderSource,
            request.orderFrom,
            request.triggerDramaId,
            request.clientParams,
            request.createOrderSign,
            request.createOrderNonce,
            request.createOrderTs
        )
        val orderResultHandler: OrderResultHandler =
            OrderResultHandler(
                onSuccess,
                flow = this,
                request = request
            )
        host.createOrder(
            lifecycleScope,
            createOrderParams,
            orderResultHandler
        )
    }

    /**
     * Each concrete flow supplies this host. OrderResultHandler calls hideLoading on failure
     * paths, and createOrder receives the handler that turns its result into callbacks.
     */
    internal interface PaymentFlowHost {
        fun hideLoading(loadingCallback: OrderManager.PaymentLoadingListener?)

        fun createOrder(
            lifecycleScope: LifecycleScope,
            createOrderParams: CreateOrderParams,
            orderResultHandler: OrderResultHandler
        )
    }

    companion object {
        // Rejects a purchase started within 500 ms of the previous accepted one.
        fun throttle(
            flowTag: String,
            request: OrderBackedPaymentRequest,
            thirdProductId: String
        ): Boolean {
            // elapsedRealtime is monotonic, so changes to the wall clock do not move the window.
            val now = SystemClock.elapsedRealtime()
            var last = SequenceCounter.counter.get()
            var deltaMs = now - last
            // A stored value of 0 or less lets the call pass. For example, if the last accepted
            // call was at 1000 ms, a call at 1300 gives deltaMs 300 and is rejected, and a call at
            // 1600 gives 600 and passes.
            if (last > 0 && deltaMs < 500L) {
                val message = StringBuilder()
                    .append(flowTag)
                    .append(" throttled")
                    .append(",productId=")
                    .append(request.productId)
                    .append(",thirdProductId=")
                    .append(thirdProductId)
                    .append(",deltaMs=")
                    .append(deltaMs)
                    .toString()
                Logger3.log("PaymentFlowManager", 12, message, false)
                request.callback.onPaymentFailed(
                    PaymentError.PurchaseInProgressError,
                    "purchase throttled within 500ms",
                    shouldReport = false
                )
                // A rejected call leaves the counter unchanged, so the 500 ms window runs from the
                // last accepted call, not the last attempt.
                return false
            }
            // If another thread changed the counter after it was read, the compare fails and the
            // counter keeps that thread's value, yet this call still returns true.
            SequenceCounter.counter.compareAndSet(last, now)
            return true
        }
    }
}
