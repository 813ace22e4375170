/*
 * Bundles everything needed to start an external web purchase: the hosting activity, product and
 * store identifiers, scene and payment method, optional order attribution, two return-behaviour
 * flags that default to true, and the listeners for the result and for loading state.
 */
package payment.external

import androidx.activity.ComponentActivity
import app.payment.PaymentCallback as PaymentListener
import app.payment.OrderFrom
import app.payment.OrderManager.PaymentLoadingListener
import app.payment.OrderSource
import app.payment.PaymentMethod
import payment.ProductType2
import app.payment.Scene

data class ExternalH5PurchaseRequest(
    val activity: ComponentActivity,
    val productId: String,
    val thirdProductId: String,
    val productType: ProductType2,
    val scene: Scene,
    val paymentMethod: PaymentMethod,
    val storeOfferId: String?,
    val orderSource: OrderSource?,
    val orderFrom: OrderFrom?,
    val triggerDramaId: String?,
    val showNoResultFailurePromptAfterFirstReturnQuery: Boolean = true,
    val onlyPendingConfirmOnceAfterReturn: Boolean = true,
    val callback: PaymentListener,
    val loadingCallback: PaymentLoadingListener?,
)
