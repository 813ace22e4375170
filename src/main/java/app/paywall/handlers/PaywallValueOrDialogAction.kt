/*
 * Serves two callers by kind. Kind 0 returns the paywall view's adBarContext. Any other kind shows
 * a confirmation dialog from a history fragment and returns Unit. The dialog gets string resources
 * for its description, confirm and cancel labels, a color from the application context, and a
 * HistoryConfirmAction bound to the fragment as its confirm handler.
 */
package app.paywall.handlers

import androidx.fragment.app.FragmentActivity
import appcontext.AppContextHolder as AppContext
import app.history.HistoryConfirmAction
import com.white.light.popkon.dialog.ConfirmDialog
import com.white.light.popkon.history.HistoryFragment
import com.white.light.valvora.paywall.ui.PaywallView

class PaywallValueOrDialogAction(val target: Any, val kind: Int) : Function0<Any?> {
    override operator fun invoke(): Any? {
        val self = this.target
        when (this.kind) {
            0 -> return (self as PaywallView).adBarContext
        }
        val historyFragment = self as HistoryFragment
        val context = historyFragment.context
        // Nothing is shown, though Unit is still returned, when the fragment has no context, as
        // after detach, or its context is not a FragmentActivity.
        if (context != null) {
            val activity = context as? FragmentActivity
            if (activity != null) {
                val desc = historyFragment.getString(2131886340)
                val confirmText = historyFragment.getString(2131886221)
                val cancelText = historyFragment.getString(2131886222)
                ConfirmDialog.show(
                    activity,
                    null,
                    desc,
                    cancelText,
                    AppContext.application.getColor(2131034191),
                    confirmText,
                    HistoryConfirmAction(historyFragment),
                    null
                )
            }
        }
        return Unit
    }
}
