package app.paywall.handlers

import toast.ToastUtil
import com.white.light.valvora.R

class PaywallDispatchAction(val target: Any, val kind: Int) : () -> Unit {
    override fun invoke() {
        // kind 0: payment cancelled on a PaywallHost; otherwise target is a callback to run
        when (kind) {
            0 -> {
                val handler = target as PaywallHost
                val ctx = handler.paywallContext ?: return
                val msg = ctx.getString(R.string.paywall_payment_cancelled)
                ToastUtil.show(ctx, msg)
                handler.onPaymentCancelExtra()
            }
            else -> (target as (() -> Unit)?)?.invoke()
        }
    }
}
