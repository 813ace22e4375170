/*
 * Handles the retry button. onRetry runs only after dismiss, and only when a listener is set.
 */
package handlers

import android.view.View
import com.white.light.valvora.paywall.ui.PaymentFailedDialogFragment

/** The failed dialog's retry button: reports the click, closes, asks the listener to retry. */
class ConfirmClickListener(private val dialog: PaymentFailedDialogFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.trackButtonClick("retry")
        dialog.dismiss()
        dialog.listener?.onRetry()
    }
}
