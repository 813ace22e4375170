/*
 * Carries what one purchase needs from the calling screen: product and scene data that
 * PaymentFlowBase turns into CreateOrderParams, the activity whose lifecycle scopes the order
 * call, the result callbacks, and optional client and signing fields that default to null.
 */
package app.payment

import payment.ProductType2

import androidx.activity.ComponentActivity
import com.white.light.valvora.iap.net.ClientProductParamsDTO

internal data class OrderBackedPaymentRequest(
    val activity: ComponentActivity,
    val productId: String,
    val thirdProductId: String?,
    val productType: ProductType2? = null,
    val scene: Scene,
    val orderSource: OrderSource?,
    val orderFrom: OrderFrom?,
    val triggerDramaId: String?,
    val callback: PaymentCallback,
    val loadingCallback: OrderManager.PaymentLoadingListener?,
    val clientParams: ClientProductParamsDTO? = null,
    val createOrderSign: String? = null,
    val createOrderNonce: String? = null,
    val createOrderTs: String? = null
)
