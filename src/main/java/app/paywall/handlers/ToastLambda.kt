/*
 * Shows a toast with the payment-dialog-closed string on the store activity, and takes no
 * arguments.
 */
package app.paywall.handlers

import toast.ToastUtil
import com.white.light.valvora.R
import com.white.light.valvora.paywall.ui.ValvoraStoreActivity

internal class ToastLambda(private val act: ValvoraStoreActivity) : Function0<Unit> {
    override fun invoke() {
        ToastUtil.show(act, act.getString(R.string.pp_payment_dialog_closed))
    }
}
