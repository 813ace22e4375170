/*
 * Runs one of three unrelated actions chosen by kind, casting target to the type that action
 * needs. Kind 0 shows a toast from a paywall presenter's activity. Kind 1 releases a history
 * list's edit-mode controller and relaunches adapter setup. Any other kind builds a dispatch
 * message for a main-thread event. A target of the wrong type for its kind fails the cast with
 * ClassCastException.
 */
package app.paywall.handlers

import androidx.lifecycle.lifecycleScope
import app.eventbus.MainThreadEvent
import app.eventbus.util.formatThreadName
import app.history.SetAdapterContinuation
import toast.ToastUtil
import com.white.light.popkon.history.history.HistoryListFragment
import kotlinx.coroutines.launch
import com.white.light.valvora.R

class MultiActionSupplier(val target: Any, val kind: Int) : Function0<Any> {
    override fun invoke(): Any {
        val self = this.target
        when (this.kind) {
            0 -> {
                val activity = (self as PaywallPresenter).activity
                ToastUtil.show(activity, activity.getString(R.string.pp_payment_dialog_closed))
                return Unit
            }
            1 -> {
                val historyListFragment = self as HistoryListFragment
                val swipeItemHelper = historyListFragment.editModeController
                if (swipeItemHelper != null) {
                    swipeItemHelper.release()
                }
                // Launching in viewLifecycleOwner's scope ties the adapter work to the fragment's
                // view, so it is cancelled when that view is destroyed.
                historyListFragment.viewLifecycleOwner.lifecycleScope.launch { SetAdapterContinuation(historyListFragment).run(this) }
                return Unit
            }
            else -> {
                // Only this branch returns something other than Unit: the formatted message
                // string.
                val event = self as MainThreadEvent
                return "${event.formatThreadName()} being dispatching, onMainThread ${event.value()}."
            }
        }
    }
}
