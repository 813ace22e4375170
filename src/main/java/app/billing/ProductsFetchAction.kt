/*
 * Runs once an order has been created. It looks up the store product named by that order, and the
 * lookup either continues into PurchaseFlowAction or ends in OrderResultListener. The error and
 * success handlers share the same order result, product ids and callbacks.
 */
package app.billing

import androidx.activity.ComponentActivity
import app.payment.OrderResult.SuccessResult
import app.payment.PaymentCallback
import app.payment.OrderManager.PaymentLoadingListener
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.getProductsWith
import app.billing.FetchProductErrorHandler as RetryRunnable
import app.billing.FetchProductHandler as RetryLoadTask

/**
 * ❗该方法只支持谷歌
 */
internal class ProductsFetchAction(
    private val paymentManager: PurchaseExecutor,
    private val loadingCallback: PaymentLoadingListener,
    private val thirdProductId: String,
    private val callback: PaymentCallback,
    private val storeOfferId: String?,
    private val activity: ComponentActivity,
) : (SuccessResult) -> Unit {

    override fun invoke(orderResult: SuccessResult) {
        // productId is taken from the order result, while thirdProductId is the value given to the
        // constructor; both are passed on to the handlers.
        val productId = orderResult.thirdProductId
        val onError = OrderResultListener(
            paymentManager,
            loadingCallback,
            orderResult,
            thirdProductId,
            productId,
            callback,
        )
        val onSuccess = PurchaseFlowAction(
            paymentManager,
            loadingCallback,
            thirdProductId,
            productId,
            callback,
            orderResult,
            storeOfferId,
            activity,
        )

        // The two handlers are imported under alias names. Both receive onError, and only the
        // second also receives onSuccess, which is the path that reaches the purchase flow.
        Purchases.sharedInstance.getProductsWith(listOf(productId), RetryRunnable(productId, onError), RetryLoadTask(productId, onError, onSuccess))
    }

}
