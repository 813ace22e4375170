/*
 * Runs deferred work on a target chosen by taskType. Only type 0 acts: it sizes the dialog's
 * voucher text for the positive final bonuses among its methods.
 */
package app.paywall.handlers

import com.white.light.valvora.paywall.ui.PaymentMethodSelectDialog

/**
 * 通用的延迟执行 Runnable。
 */
class DeferredTaskRunnable(
    private val target: Any,
    private val taskType: Int
) : Runnable {
    override fun run() {
        when (taskType) {

            0 -> {
                val dialog = target as PaymentMethodSelectDialog
                // A null binding means there is no view to adjust, so the task ends.
                val b = dialog.binding ?: return
                val tv = b.tvVoucherAmount
                val methods = dialog.methods ?: emptyList()
                // Example: bonuses null, 50, 0, 120 map to 0, 50, 0, 120 and filter to 50, 120.
                // With no positive value, nothing is adjusted.
                val finalBonuses = methods.map { it.finalBonus ?: 0 }
                val positiveBonuses = finalBonuses.filter { it > 0 }
                if (positiveBonuses.isEmpty()) return
                dialog.adjustBonusWidth(tv, *positiveBonuses.toIntArray())
            }

        }
    }
}
