/*
 * A false value leaves the loading dialog alone. A true one dismisses it, and does nothing when
 * loadingDialog is null.
 */
package app.paywall.handlers

import androidx.lifecycle.Observer
import com.white.light.valvora.paywall.ui.VipSubscriptionWallView

/** Closes the VIP wall's loading dialog when the paywall came back without products. */
class StateObserverFunction(private val view: VipSubscriptionWallView) : Observer<Boolean> {
    override fun onChanged(empty: Boolean) {
        if (empty) view.loadingDialog?.dismiss()
    }
}
