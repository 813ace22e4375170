/*
 * Handles the cancel button: it tracks the click, dismisses the dialog, then notifies the listener
 * if one is set.
 */
package handlers

import android.view.View
import com.white.light.valvora.paywall.ui.PaymentFailedDialogFragment

/** The failed dialog's cancel button: reports the click, closes, tells the listener. */
class CancelClickListener(private val dialog: PaymentFailedDialogFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.trackButtonClick("cancel")
        dialog.dismiss()
        dialog.listener?.onCancel()
    }
}
