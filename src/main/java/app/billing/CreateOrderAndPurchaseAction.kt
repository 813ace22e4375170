/*
 * Zero-argument action that, when invoked, builds a ProductsFetchAction from its captured purchase
 * details. It then hands that action to executor.startPayment together with the order-backed
 * request, as the step to run after payment start.
 */
package app.billing

import androidx.activity.ComponentActivity
import app.payment.OrderBackedPaymentRequest
import app.payment.OrderManager
import app.payment.PaymentCallback

internal class CreateOrderAndPurchaseAction(
    private val executor: PurchaseExecutor,
    private val loadingCallback: OrderBackedPaymentRequest,
    private val listener: OrderManager.PaymentLoadingListener,
    private val orderId: String,
    private val paymentCallback: PaymentCallback,
    private val productId: String,
    private val activity: ComponentActivity
) : kotlin.Function0<Unit> {
    override fun invoke() {
        // orderId is passed as thirdProductId and productId as storeOfferId, because the two
        // classes name these values differently.
        val successAction = ProductsFetchAction(
            paymentManager = executor,
            loadingCallback = listener,
            thirdProductId = orderId,
            callback = paymentCallback,
            storeOfferId = productId,
            activity = activity
        )
        executor.startPayment(loadingCallback, successAction)
    }
}
