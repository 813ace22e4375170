package app.billing

import androidx.activity.ComponentActivity
import app.payment.OrderFrom
import app.payment.OrderSource
import app.payment.PaymentCallback
import app.payment.OrderManager.PaymentLoadingListener
import app.payment.Scene

/**
 * 谷歌购买请求
 */
data class GooglePlayProductPurchaseRequest(
    val activity: ComponentActivity,
    val productId: String,
    val thirdProductId: String,
    val scene: Scene,
    val storeOfferId: String?,
    val orderSource: OrderSource?,
    val orderFrom: OrderFrom?,
    val triggerDramaId: String?,
    val callback: PaymentCallback,
    val loadingCallback: PaymentLoadingListener?,
)
