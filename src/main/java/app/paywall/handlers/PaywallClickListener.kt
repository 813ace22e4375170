/*
 * On a tap it first runs the wall's onCancel callback, skipped when null, and then removes the
 * wall through removeSelf.
 */
package app.paywall.handlers

import android.view.View
import com.white.light.valvora.paywall.ui.VipSubscriptionWallView

/** kind 0: a tap on the VIP wall's dimmed root, outside its panel, cancels the wall and removes it. */
class PaywallClickListener(private val view: VipSubscriptionWallView, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        view.onCancel?.invoke()
        view.removeSelf()
    }
}
