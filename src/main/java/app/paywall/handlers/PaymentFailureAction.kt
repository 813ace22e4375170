/*
 * Runs on the UI thread after a failed payment. It turns the PaymentError into a user message and
 * lets the host choose between a toast and a failure dialog. It then calls the host's failure hook
 * and may report the result. Any dialog it builds is stored back in the PaymentResultListener so
 * that a later success can dismiss it.
 */
package app.paywall.handlers

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import appcontext.ActivityTracker
import app.payment.PaymentError
import app.recharge.RechargeReport
import toast.ToastUtil
import com.white.light.valvora.R
import com.white.light.valvora.iap.paywall.PaywallProductInfo
import com.white.light.valvora.paywall.ui.PaymentFailedDialogFragment
import java.lang.ref.WeakReference

class PaymentFailureAction(val host: PaywallHost, val error: PaymentError, val errorMessage: String?, val listener: PaymentResultListener, val shouldReport: Boolean) : () -> Unit {
    override fun invoke() {
        val ctx = host.paywallContext ?: return
        // Only an order-creation failure sends an error code to the report; every other error
        // reports null.
        val errorCode = if (error == PaymentError.CreateOrderError) PaymentError.CreateOrderError.code else null
        // Message resources are picked by the error's position in PaymentError
        val localizedMsg = when (error) {
            PaymentError.NetworkError, PaymentError.UnAuthenticated -> ctx.getString(R.string.pp_pay_failed_network)
            PaymentError.PurchaseInProgressError -> ctx.getString(R.string.pp_pay_failed_progress)
            PaymentError.StoreProblemError -> ctx.getString(R.string.pp_pay_failed_store)
            PaymentError.BillingServiceUnavailable -> ctx.getString(R.string.pp_pay_failed_billing)
            PaymentError.PaywallBindEmail -> ctx.getString(R.string.pp_pay_failed_email)
            PaymentError.CreateOrderError -> ctx.getString(R.string.pp_pay_failed_order)
            PaymentError.PurchaseNoResultFoundError -> ctx.getString(R.string.pp_pay_failed_other)
            else -> errorMessage ?: ""
        }
        val ad = listener
        val product = ad.product
        val method = ad.paymentMethod
        // The host's answer picks the prompt: 0 shows a toast and 1 shows a dialog. Any other
        // value shows nothing, but the failure hook and the report below still run.
        when (host.getPaymentFailurePrompt(product, method, error)) {
            0 -> {
                ToastUtil.show(ctx, localizedMsg)
            }
            1 -> {
                // Preselects the product's method whose store matches the one just used; this is
                // null when none matches or methods is null.
                val selectMethod = product.methods?.firstOrNull { it.paymentStore == method }
                val activity = ActivityTracker.currentActivity() as? FragmentActivity
                if (activity != null) {
                    val entrance = host.reportEntrance
                    val failedDialog = com.white.light.valvora.paywall.ui.PaymentFailedDialogFragment()
                    failedDialog.arguments = Bundle().apply {
                        putSerializable("entrance", entrance)
                        // A PurchaseError gets an empty title; every other error uses the
                        // localized message.
                        putString("title", if (error == PaymentError.PurchaseError) "" else localizedMsg)
                        putParcelable("select_method", selectMethod)
                        putSerializable("product", product)
                    }
                    val fm = activity.supportFragmentManager
                    // Showing a dialog after the state is saved would throw, so it is skipped
                    // then; the listener and dialogRef below are still set either way.
                    if (fm.isStateSaved) {
                        // do nothing
                    } else {
                        failedDialog.show(fm, "PaymentFailedDialogFragment")
                    }
                    failedDialog.listener = PaymentFailedDialogListener(host, ad)
                    // Held weakly so that PaymentSuccessAction can dismiss this dialog if a later
                    // payment succeeds.
                    ad.dialogRef = WeakReference(failedDialog)
                } else {
                    // Without a FragmentActivity in front the dialog cannot be shown, so a toast
                    // is used instead.
                    ToastUtil.show(ctx, localizedMsg)
                }
            }
        }
        host.onPaymentFailExtra(error, localizedMsg, method, product)
        // Sent only when the payment callback asks for it; cancellations and successes are
        // reported by PaymentResultListener itself.
        if (shouldReport) {
            RechargeReport.reportRechargeResult(host.reportEntrance, host.getOrderFrom(product), ad.product, "fail", ad.paymentMethod, errorMessage, errorCode)
        }
    }
}
