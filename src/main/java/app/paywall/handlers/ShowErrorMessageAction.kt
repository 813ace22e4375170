/*
 * Shows the pp_paywall_error string as a toast. checkNotNull throws IllegalStateException when
 * dialog.activity is null.
 */
package app.paywall.handlers

import com.white.light.valvora.R
import com.white.light.valvora.paywall.ui.PaymentMethodSelectDialog
import toast.ToastUtil

/** 在 dialog 所在的 Activity 上显示支付错误提示。 */
class ShowErrorMessageAction(private val dialog: PaymentMethodSelectDialog) : () -> Unit {
    override fun invoke() {
        ToastUtil.show(checkNotNull(dialog.activity), checkNotNull(dialog.activity).getString(R.string.pp_paywall_error))
    }
}
