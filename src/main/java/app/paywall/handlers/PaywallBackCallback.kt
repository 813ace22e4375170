/*
 * Enabled from construction, this callback sends every back press to the paywall view's own back
 * handling.
 */
package app.paywall.handlers

import androidx.activity.OnBackPressedCallback
import com.white.light.valvora.paywall.ui.PaywallView

class PaywallBackCallback(val view: PaywallView) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        view.handleBackPressed()
    }
}
