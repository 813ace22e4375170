/*
 * Handles a paywall presenter's recharge click (kind 0) by either opening a payment method picker
 * or buying straight away. The presenter is marked paymentPending first. A product with several
 * methods, on an activity that is neither finishing nor destroyed, gets a
 * PaymentMethodSelectDialog whose selection feeds PayMethodSelectedAction. Every other case
 * purchases with the PLAY_STORE method and FirstRecharge as the order source. A recharge click is
 * tracked on both paths.
 */
package app.paywall.handlers

import android.os.Bundle
import android.view.View
import app.payment.OrderSource
import app.payment.PaymentMethod
import paywall.PaywallViewModel
import toast.ToastUtil
import com.white.light.valvora.R
import com.white.light.valvora.paywall.ui.PaymentMethodSelectDialog
import java.lang.ref.WeakReference

class RechargeClickListener(val target: Any, val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        val self = this.target
        when (this.kind) {
            0 -> {
                val presenter = self as PaywallPresenter
                val product = presenter.product
                val activity = presenter.activity
                presenter.paymentPending = true
                // The isFinishing and isDestroyed checks keep the dialog off an activity that is
                // going away; such cases take the direct purchase path instead.
                if (product.hasMultipleMethods() && !activity.isFinishing && !activity.isDestroyed) {
                    val entrance = presenter.entrance
                    val paymentMethodSelectDialog = PaymentMethodSelectDialog()
                    val bundle = Bundle()
                    bundle.putSerializable("entrance", entrance)
                    bundle.putSerializable("product", product)
                    paymentMethodSelectDialog.arguments = bundle
                    paymentMethodSelectDialog.show(activity.supportFragmentManager, "PaymentMethodSelectDialog")
                    // The handlers are set right after show(). That call only commits a fragment
                    // transaction, so the dialog does not yet exist when they are assigned.
                    paymentMethodSelectDialog.onMethodSelected = PayMethodSelectedAction(presenter, product)
                    // A toast tells the user when the picker is closed without a choice.
                    paymentMethodSelectDialog.onDismissCallback = { ToastUtil.show(activity, activity.getString(R.string.pp_payment_dialog_closed)) }
                } else {
                    val callback = PaywallPresenter.PaymentCallback(WeakReference(presenter))
                    PaywallViewModel.purchase(
                        presenter.activity,
                        product,
                        0,
                        PaymentMethod.PLAY_STORE,
                        presenter,
                        callback,
                        OrderSource.FirstRecharge,
                        presenter.orderFrom,
                        presenter.dramaId
                    )
                }
                // Tracking runs once either path has been started, without waiting for the picker
                // or purchase to finish.
                presenter.trackEvent("pop_up_click", "recharge")
            }
        }
    }
}
