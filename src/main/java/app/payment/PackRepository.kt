/*
 * Builds the order create and confirm requests and sends them through OrderManager's commerce API.
 * createOrder copies the caller's CreateOrderParams into an OrderCreateRequest and adds the
 * paywall view count and the store key, which it reads from the PackStateStore at call time. The
 * outcome goes to the OrderResultHandler through the create-order success and error handlers.
 * confirmOrder runs once the store has answered: it sends the ClientPaymentResult with the order
 * id and reports to the PaymentCallback and loading listener through the confirm handlers.
 */
package app.payment

import autodispose2.ScopeProvider
import com.white.light.valvora.iap.net.ClientPaymentResult
import com.white.light.valvora.iap.net.OrderConfirmRequest
import com.white.light.valvora.iap.net.OrderCreateRequest
import com.white.light.valvora.iap.paywall.PaywallRepository
import com.white.light.valvora.network.NetworkRxUtils

/**
 * The server side of a purchase: creates the order (/commerce/order/create/v1) for the store in
 * [store], and confirms it with the store's answer (/commerce/order/confirm/v1).
 */
internal class PackRepository(private val store: PackStateStore) {
    /**
     * now is the caller's timestamp string. scope is the AutoDispose scope handed to observeResult
     * with the request.
     */
    fun createOrder(scope: ScopeProvider, params: CreateOrderParams, handler: OrderResultHandler, now: String) {
        // store.store is read here, so the order names the store key in force when it is created.
        // When params.ts is null, now takes its place: a null ts with now "12345" sends ts
        // "12345".
        val request = OrderCreateRequest(
            productId = params.productId,
            thirdProductId = params.thirdProductId,
            productType = params.productType,
            paywallId = params.paywallId,
            version = params.version,
            checksum = params.checksum,
            activityId = params.activityId,
            activityInstanceId = params.activityInstanceId,
            triggerDramaId = params.triggerDramaId,
            orderSource = params.orderSource?.value,
            orderFrom = params.orderFrom?.value,
            viewCount = PaywallRepository.paywallViewCount,
            store = store.store,
            clientParams = params.clientParams,
            sign = params.sign,
            nonce = params.nonce,
            ts = params.ts ?: now,
        )
        // Success goes through CreateOrderSuccessHandler, and errors go through
        // CreateOrderErrorHandler, which also gets the params. The last callback reports an
        // UnAuthenticatedResult carrying the failure's message.
        NetworkRxUtils.observeResult(
            NetworkRxUtils.unwrapped(OrderManager.getCommerceApi().createOrder(request)),
            scope,
            { CreateOrderSuccessHandler(handler)(it!!) },
            CreateOrderErrorHandler(params, handler),
            { handler(OrderResult.UnAuthenticatedResult(it.message)) },
        )
    }

    /**
     * PurchaseHost.onResult passes its last argument here as orderId.
     */
    fun confirmOrder(
        result: ClientPaymentResult,
        callback: PaymentCallback,
        loadingListener: OrderManager.PaymentLoadingListener?,
        orderId: String,
    ) {
        // The confirmation carries the current paywall view count, the same counter the create
        // request sends.
        val request = OrderConfirmRequest(orderId, result, PaywallRepository.paywallViewCount)
        // Unlike createOrder, this subscription is given no scope. Both handlers get the result,
        // callback, loading listener and order id.
        NetworkRxUtils.subscribeResult(
            NetworkRxUtils.unwrapped(OrderManager.getCommerceApi().confirmOrder(request)),
            { ConfirmOrderSuccessHandler(result, callback, loadingListener, orderId)(it!!) },
            ConfirmOrderErrorHandler(result, callback, loadingListener, orderId),
        )
    }
}
