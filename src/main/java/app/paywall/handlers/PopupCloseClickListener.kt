/*
 * Handles two clicks by kind. Kind 0 dismisses a paywall presenter's popup, runs its onClose
 * callback and records a close click. Any other kind opens a store deep link using a list item's
 * context.
 */
package app.paywall.handlers

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.text.EventTracker
import app.analytics.PopupTracker
import app.deeplink.ActivityNavigator

class PopupCloseClickListener(val target: Any, val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        val self = this.target
        when (this.kind) {
            0 -> {
                val presenter = self as PaywallPresenter
                presenter.dismiss()
                presenter.onClose?.invoke()
                // Only the activation paywall type also reports the closure with its product,
                // tracks a player close event and runs onActivateClose, all after dismiss and
                // onClose.
                if (presenter.type == PaywallPresenter.Type.PaywallActivate) {
                    PopupTracker.onPopupClosed(presenter.product)
                    EventTracker.track("player", "popup_close")
                    presenter.onActivateClose?.invoke()
                }
                presenter.trackEvent("pop_up_click", "close")
            }
            else -> {
                val s = self as RecyclerView.ViewHolder
                val context = s.itemView.context
                ActivityNavigator.open(context, "valvora://payment/popkonstore")
            }
        }
    }
}
