/*
 * Action 0 starts a Play Store purchase of the subscription held by a discount dialog. Any other
 * action only invokes the login view's callback with 0. The purchase request carries the dialog's
 * activity, the product ids, the offer and the drama id, plus a result listener and a loading
 * callback.
 */
package app.paywall.handlers

import android.view.KeyEvent
import android.view.View
import java.lang.ref.WeakReference

/**
 * 订阅点击监听：action 为 0 时发起订阅购买，否则回调登录检查视图
 */
class SubscribeClickListener(target: KeyEvent.Callback, action: Int) : View.OnClickListener {

    val target: KeyEvent.Callback = target
    val action: Int = action

    override fun onClick(view: View) {
        when (action) {
            0 -> {
                val dialog = target as app.paywall.handlers.SubscriptionDiscountDialog
                val product = dialog.subscription
                // Set before requestPurchase, so the dialog already counts as pending when the
                // request goes out.
                dialog.paymentPending = true

                val method = app.payment.PaymentMethod.PLAY_STORE
                // Both listeners reach the dialog only through WeakReference, so a pending request
                // does not keep a closed dialog from being collected.
                val callback = app.paywall.handlers.PaymentResultListener(WeakReference(dialog), product, 0, method)
                val listener = app.paywall.handlers.SubscriptionDiscountDialog.LoadingCallback(WeakReference(dialog))

                app.payment.OrderManager.requestPurchase(app.billing.GooglePlayProductPurchaseRequest(
                    dialog.activity,
                    product.productId,
                    product.thirdProductId,
                    product.paymentScene,
                    product.findOfferId(),
                    app.payment.OrderSource.VipRecharge,
                    app.payment.OrderFrom.VipRecharge,
                    dialog.dramaId,
                    callback,
                    listener
                ))
                // Tracked right after the request is issued, whatever the purchase outcome.
                dialog.trackEvent("pop_up_click", "subscribe_now")
            }
            else -> {
                val view = target as com.white.light.valvora.unlock.impl.unlock.ui.CheckLoginView
                view.callback?.invoke(0)
            }
        }
    }
}
