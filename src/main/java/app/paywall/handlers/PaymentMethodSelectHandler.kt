/*
 * Shows the voucher amount for a picked method, with dialog.pendingIndex holding the last amount
 * committed. The first pick and any decrease are shown at once, and an equal amount is only
 * refreshed. An increase counts up with a ValueAnimator, and VoucherAnimatorListener commits the
 * target when the animation ends or is cancelled.
 */
package app.paywall.handlers

import android.animation.ValueAnimator
import android.view.animation.DecelerateInterpolator
import com.white.light.valvora.R
import com.white.light.valvora.iap.net.Method
import com.white.light.valvora.paywall.ui.PaymentMethodSelectDialog

/**
 * 用户每次点击支付渠道时实时更新 tv_voucher_amount。
 */
class PaymentMethodSelectHandler(
    private val dialog: PaymentMethodSelectDialog
) : (Method) -> Unit {

    override fun invoke(method: Method) {
        val binding = dialog.binding ?: return
        val targetAmount = method.finalBonus ?: 0
        // Red is used when the method has an extra bonus above 0. Otherwise the dialog's normal
        // text color is used.
        val color = if ((method.extraBonus ?: 0) > 0) {
            dialog.requireContext().getColor(R.color.pp_red_bonus)
        } else {
            dialog.textColor
        }

        // Int.MIN_VALUE marks that no amount has been shown yet, so there is nothing to animate
        // from.
        if (dialog.pendingIndex == Int.MIN_VALUE) {
            dialog.pendingIndex = targetAmount
            dialog.updateVoucherAmount(targetAmount, color)
            return
        }

        if (targetAmount == dialog.pendingIndex) {
            dialog.updateVoucherAmount(targetAmount, color)
            return
        }

        // A decrease stops any running count and jumps straight to the lower value.
        if (targetAmount < dialog.pendingIndex) {
            dialog.cancelAnimator()
            dialog.pendingIndex = targetAmount
            dialog.updateVoucherAmount(targetAmount, color)
            return
        }

        // 增量向真实 finalBonus 平滑滚动
        dialog.cancelAnimator()
        val fromValue = dialog.pendingIndex
        val toValue = targetAmount
        val diff = toValue - fromValue
        // Reached only when the target is larger, so diff is at least 1. For example, 10 to 14
        // gives 4 × 25 + 180 = 280 ms, and a diff of 13 or more reaches the cap, 320 + 180 = 500
        // ms.
        val duration = minOf(320, diff * 25) + 180L

        // Both endpoints are passed before the count starts.
        dialog.adjustBonusWidth(binding.tvVoucherAmount, fromValue, toValue)
        dialog.animator = ValueAnimator.ofInt(fromValue, toValue).apply {
            this.duration = duration
            interpolator = DecelerateInterpolator()
            addUpdateListener { animation ->
                binding.tvVoucherAmount.text = "+${animation.animatedValue}"
                binding.tvVoucherAmount.setTextColor(color)
            }
            addListener(VoucherAnimatorListener(dialog, toValue, color, binding))
            start()
        }
    }
}
