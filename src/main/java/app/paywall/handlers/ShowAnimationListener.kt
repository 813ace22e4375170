/*
 * Completes a paywall view's show animation by clearing its animating flag, running the view's
 * onDismiss callback and adding one to the stored paywall view count. It logs both animation ends
 * with the current visibility.
 */
package app.paywall.handlers

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import app.log.Logger3
import com.white.light.valvora.iap.paywall.PaywallRepository
import com.white.light.valvora.paywall.ui.PaywallView

class ShowAnimationListener(val view: PaywallView) : AnimatorListenerAdapter() {
    public override fun onAnimationEnd(animator: Animator) {
        view.animating = false
        Logger3.d("PaywallView", 12, "showWithAnimation, onAnimationEnd,visibility=" + view.visibility, false)
        view.onDismiss?.invoke()
        view.viewModel
        // The count is read from PaywallRepository and written back plus one, so each finished
        // show adds one.
        PaywallRepository.saveLong("paywall_view_count", PaywallRepository.paywallViewCount + 1L)
    }

    public override fun onAnimationStart(animator: Animator) {
        Logger3.d("PaywallView", 12, "showWithAnimation, start animate,visibility=" + view.visibility, false)
    }
}
