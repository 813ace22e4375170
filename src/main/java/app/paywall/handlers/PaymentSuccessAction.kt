/*
 * Shows the UI for a finished payment on the UI thread. It shows a success toast that depends on
 * the product type, or a still-processing toast when success is false. It then calls the host's
 * success hook with the product's index.
 */
package app.paywall.handlers

import payment.ProductType2
import toast.ToastUtil
import com.white.light.valvora.R

class PaymentSuccessAction(val host: PaywallHost, val success: Boolean, val listener: PaymentResultListener) : () -> Unit {
    override fun invoke() {
        val product = listener.product
        val ctx = host.paywallContext ?: return
        if (success) {
            if (host.shouldShowSuccessToast()) {
                val message = if (product.productType == ProductType2.RECHARGE) {
                    ctx.getString(R.string.paywall_recharge_success)
                } else {
                    ctx.getString(R.string.paywall_vip_purchase_success)
                }
                ToastUtil.show(ctx, message)
            }
        } else {
            ToastUtil.show(ctx, ctx.getString(R.string.paywall_payment_consuming))
        }
        host.onPaymentSuccessExtra(product, success, listener.index)
        // Closes a failure dialog left open by an earlier attempt, if it still exists.
        listener.dialogRef?.get()?.dismiss()
    }
}
