/*
 * Runs once the store price parameters arrive: a null result fails the purchase and stops, and any
 * other result produces a signed create-order request. The signature is the SHA-256 hash of a
 * string of key=value pairs joined with '&', in lowercase hex (64 characters, since %02x prints
 * each byte as two digits, negative bytes included). The request goes to the executor's
 * startPayment. An OpenCheckoutAction holding the same state, executor and loading listener is
 * chained as its success handler.
 */
package payment.external

import app.log.Logger3
import app.payment.OrderBackedPaymentRequest
import app.payment.PaymentError
import app.payment.OrderManager.PaymentLoadingListener
import app.payment.SceneMapper
import com.white.light.valvora.iap.net.ClientProductParamsDTO
import java.security.MessageDigest
import java.util.UUID

internal class CreateOrderAction(
    private val state: ExternalH5PurchaseRequest,
    private val manager: ExternalH5PurchaseExecutor,
    private val callback: PaymentLoadingListener,
    private val params: OrderBackedPaymentRequest
) : (ClientProductParamsDTO?) -> Unit {
    override fun invoke(clientParams: ClientProductParamsDTO?) {
        val state = state
        val paymentMethod = state.paymentMethod
        val productId = state.productId
        val thirdProductId = state.thirdProductId
        val manager = manager
        val checkoutListener = manager.host
        val callback = callback
        // A null result ends the flow: the error is logged, reported to the host and the loading
        // tied to this listener is hidden. The delegate then gets StoreProblemError with true as
        // its last argument.
        if (clientParams == null) {
            val message = "purchaseExternalH5 fetchClientProductParams failed," +
                    "productId=${productId},thirdProductId=${thirdProductId},paymentMethod=${paymentMethod.key}"
            Logger3.error(
                "PaymentFlowManager",
                message
            )
            checkoutListener.onError(message)
            checkoutListener.hideLoading(callback)
            state.callback.onPaymentFailed(
                PaymentError.StoreProblemError,
                "Fetch store price failed",
                true
            )
            return
        }

        val scene = state.scene
        val activeStore = paymentMethod.key
        val orderParams = SceneMapper.toOrderParams(scene)
        // A fresh nonce for each call: a random UUID with its dashes removed, so 32 hex
        // characters.
        val nonce = UUID.randomUUID().toString().replace("-", "")
        val timestamp = System.currentTimeMillis().toString()
        // The keys are in alphabetical order and null optional fields become empty strings, so
        // every key is always present, for example
        // "activity_id=&activity_instance_id=&currency=...". Changing the order, a key or a value
        // format changes the digest.
        val rawSign = listOf(
            "activity_id=${orderParams.activityId.orEmpty()}",
            "activity_instance_id=${orderParams.activityInstanceId.orEmpty()}",
            "currency=${clientParams.currencyCode}",
            "formatted_string=${clientParams.formattedString}",
            "nonce=$nonce",
            "paywall_checksum=${orderParams.paywallChecksum.orEmpty()}",
            "paywall_id=${orderParams.paywallId?.toString().orEmpty()}",
            "paywall_version=${orderParams.paywallVersion?.toString().orEmpty()}",
            "store=$activeStore",
            "third_product_id=$thirdProductId",
            "ts=$timestamp"
        ).joinToString(separator = "&")
        Logger3.debug("PaymentFlowManager", "createOrder rawSign=$rawSign")
        // Hex-encoded SHA-256 digest of the raw sign string
        val sign = MessageDigest.getInstance("SHA-256")
            .digest(rawSign.toByteArray())
            .joinToString(separator = "") { "%02x".format(it) }
        // Copies every field of the incoming request and adds clientParams together with the sign,
        // nonce and timestamp. These must be the same values that went into rawSign.
        manager.startPayment(
            request = OrderBackedPaymentRequest(
                activity = params.activity,
                productId = params.productId,
                thirdProductId = params.thirdProductId,
                productType = params.productType,
                scene = params.scene,
                orderSource = params.orderSource,
                orderFrom = params.orderFrom,
                triggerDramaId = params.triggerDramaId,
                callback = params.callback,
                loadingCallback = params.loadingCallback,
                clientParams = clientParams,
                createOrderSign = sign,
                createOrderNonce = nonce,
                createOrderTs = timestamp
            ),
            onSuccess = OpenCheckoutAction(state, manager, callback)
        )
    }
}
