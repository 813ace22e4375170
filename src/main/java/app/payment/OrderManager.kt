package app.payment

import android.content.Intent
import android.os.Handler
import android.os.Looper
import app.billing.CreateOrderAndPurchaseAction
import app.billing.GooglePlayProductPurchaseRequest
import app.billing.PurchaseExecutor
import app.commerce.CommerceApi
import app.log.Logger3
import com.white.light.valvora.iap.net.ClientPaymentResult
import payment.external.ExternalH5PurchaseExecutor
import purchase.RevenueCatManager

/**
 * The payment part's order manager: starts a Google Play purchase (create the server order, buy
 * through RevenueCat, confirm the order), schedules the confirmation retries and holds the
 * commerce API.
 */
object OrderManager {
    /** Shows or hides a purchase's loading screen; closeIsShow offers a close button on it. */
    interface PaymentLoadingListener {
        fun showLoading(show: Boolean, closeIsShow: Boolean)
    }

    internal val purchaseExecutor: Lazy<PurchaseExecutor> = lazy(PaymentFlowFactory())

    /** The web checkout (Stripe, PayPal pages in the browser). */
    @JvmField
    internal val externalH5Executor: Lazy<ExternalH5PurchaseExecutor> = lazy { ProductClientFactory().invoke() as ExternalH5PurchaseExecutor }

    private val commerceApi: Lazy<CommerceApi> = lazy { CachedServiceProvider().invoke() as CommerceApi }

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * True when [intent] is the return of the web checkout that is open (valvora689543://…/<order
     * id>): that order is confirmed now. Any other link is left to DeepLinkActivity's routing.
     */
    fun handleCallback(intent: Intent): Boolean {
        val uri = intent.data?.takeIf { it.scheme == "valvora689543" } ?: return false
        val orderId = ExternalH5PurchaseExecutor.extractOrderId(uri) ?: return false
        val executor = externalH5Executor.value
        val checkout = synchronized(executor.lock) { executor.activeCheckout }?.takeIf { it.orderId == orderId } ?: return false
        executor.dispatchConfirm(
            checkout,
            ExternalH5PurchaseExecutor.ConfirmArgs(orderId, checkout.storeOrderId, checkout.paymentMethodKey),
            "pending",
            "external_h5_returned_by_scheme",
            "purchaseExternalH5 scheme return",
        )
        return true
    }

    /**
     * Buys [request]'s product on Google Play: the server order first, then the store purchase,
     * then the order confirmation; every outcome reaches request.callback. A second purchase
     * within 500 ms is refused.
     */
    fun launchPurchase(request: GooglePlayProductPurchaseRequest) {
        val loadingListener = request.loadingCallback ?: object : PaymentLoadingListener {
            override fun showLoading(show: Boolean, closeIsShow: Boolean) = Unit
        }
        val orderRequest = OrderBackedPaymentRequest(
            activity = request.activity,
            productId = request.productId,
            thirdProductId = request.thirdProductId,
            scene = request.scene,
            orderSource = request.orderSource,
            orderFrom = request.orderFrom,
            triggerDramaId = request.triggerDramaId,
            callback = request.callback,
            loadingCallback = loadingListener,
        )
        if (!PaymentFlowBase.throttle("purchaseGooglePlay", orderRequest, request.thirdProductId)) {
            return
        }
        loadingListener.showLoading(true, false)
        CreateOrderAndPurchaseAction(
            purchaseExecutor.value,
            orderRequest,
            loadingListener,
            request.thirdProductId,
            request.callback,
            request.storeOfferId ?: "",
            request.activity,
        ).invoke()
    }

    fun requestPurchase(request: GooglePlayProductPurchaseRequest) = launchPurchase(request)

    fun getCommerceApi(): CommerceApi = commerceApi.value

    /** The RevenueCat user of the purchases, null before RevenueCat is set up. */
    fun currentAppUserId(): String? = RevenueCatManager.getAppUserIdOrNull()

    fun getAppUserId(): String? = currentAppUserId()

    fun hideLoading(loadingCallback: PaymentLoadingListener?) {
        loadingCallback?.showLoading(false, false)
    }

    /** Confirms [orderId] again after [retryAfterSec] seconds (attempt [retryCount]). */
    fun scheduleRetry(
        orderId: String,
        callback: PaymentCallback,
        loadingCallback: PaymentLoadingListener?,
        retryCount: Int,
        clientResult: ClientPaymentResult,
        retryAfterSec: Int,
        uid: String,
    ) {
        mainHandler.postDelayed(
            ConfirmOrderRetry(retryCount, clientResult, callback, loadingCallback, orderId, uid),
            retryAfterSec * 1000L,
        )
    }

    /** Reports a fault of the payment flow (the error log; this build has no report service). */
    fun reportError(message: String) {
        Logger3.reportException(message, "PaymentFlowManager", true)
    }

    fun logError(message: String) = reportError(message)
}
