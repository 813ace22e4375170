/*
 * Handles a tap on the payment-failed dialog's link by tracking it, dismissing the dialog, then
 * calling the host's onCancel.
 */
package handlers

import android.view.View
import com.white.light.valvora.paywall.ui.PaymentFailedDialogFragment

/** The failed dialog's link: reports the click and closes, like a cancel. */
class LinkClickListener(private val dialog: PaymentFailedDialogFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.trackButtonClick("link")
        dialog.dismiss()
        // When no listener is set, the dialog only closes and nobody hears the cancel.
        dialog.listener?.onCancel()
    }
}
