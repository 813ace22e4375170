/*
 * Implements the listeners of both the Play purchase executor and the web checkout executor by
 * forwarding. Order creation and confirmation go to the PackRepository, loading and error reports
 * go to OrderManager, and the context comes from AppContextHolder. createOrder stamps each request
 * with the OrderClock's current time, which the repository uses only when the params carry no ts.
 */
package app.payment

import android.content.Context
import app.billing.PurchaseExecutor
import appcontext.AppContextHolder
import com.white.light.valvora.iap.net.ClientPaymentResult
import lifecyclescope.LifecycleScope
import payment.external.ExternalH5PurchaseExecutor

/**
 * The payment flows' host (Google Play, and the web checkout's): order creation and confirmation
 * through [repository], the loading indicator, error reports.
 */
internal class PurchaseHost(
    private val repository: PackRepository,
    private val clock: OrderClock,
) : PurchaseExecutor.Listener, ExternalH5PurchaseExecutor.CheckoutListener {
    /**
     * clock.now() is read once per call, at the moment the order is requested.
     */
    override fun createOrder(lifecycleScope: LifecycleScope, createOrderParams: CreateOrderParams, orderResultHandler: OrderResultHandler) {
        repository.createOrder(lifecycleScope, createOrderParams, orderResultHandler, clock.now())
    }

    override fun onResult(
        result: ClientPaymentResult,
        paymentCallback: PaymentCallback,
        loadingListener: OrderManager.PaymentLoadingListener?,
        paywallId: String,
    ) {
        // The value named paywallId here becomes the order id that the confirm request sends.
        repository.confirmOrder(result, paymentCallback, loadingListener, paywallId)
    }

    override fun hideLoading(loadingCallback: OrderManager.PaymentLoadingListener?) {
        OrderManager.hideLoading(loadingCallback)
    }

    override fun onError(message: String) {
        OrderManager.reportError(message)
    }

    /**
     * The application context, not an activity, is returned.
     */
    override fun getAppContext(): Context = AppContextHolder.context
}
