/*
 * Commits the voucher count-up started by PaymentMethodSelectHandler. End and cancel do the same
 * work: clear dialog.animator, store targetAmount in pendingIndex and show the final amount in
 * color. A stopped count still leaves the target showing.
 */
package app.paywall.handlers

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import databinding.PaymentMethodSelectDialogBinding as PaymentMethodSelectBinding
import com.white.light.valvora.paywall.ui.PaymentMethodSelectDialog

class VoucherAnimatorListener(
    private val dialog: PaymentMethodSelectDialog,
    private val targetAmount: Int,
    private val color: Int,
    private val binding: PaymentMethodSelectBinding
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        // Callbacks from an animator that the dialog has already replaced are ignored, so they
        // cannot overwrite a newer target.
        if (animation !== dialog.animator) return
        dialog.animator = null
        dialog.pendingIndex = targetAmount
        binding.tvVoucherAmount.setTextColor(color)
        dialog.updateVoucherAmount(targetAmount, color)
    }

    override fun onAnimationCancel(animation: Animator) {
        if (animation !== dialog.animator) return
        dialog.animator = null
        dialog.pendingIndex = targetAmount
        binding.tvVoucherAmount.setTextColor(color)
        dialog.updateVoucherAmount(targetAmount, color)
    }
}
