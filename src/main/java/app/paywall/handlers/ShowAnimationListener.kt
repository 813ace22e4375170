package app.paywall.handlers

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import com.alivc.player.playerkits.shortvideolist.skeleton.o_2
import com.white.light.valvora.iap.paywall.PaywallRepository
import com.white.light.valvora.paywall.ui.PaywallView

class ShowAnimationListener(val view: PaywallView) : AnimatorListenerAdapter() {
    public override fun onAnimationEnd(animator: Animator) {
        // Cleared before callbacks so they can start another animation.
        view.animating = false
        o_2.a("showWithAnimation, onAnimationEnd,visibility=", view.visibility, 12, "PaywallView", false)
        view.onDismiss?.invoke()
        view.viewModel
        // Counts completed shows: a stored count of 3 becomes 4 each time a show animation ends.
        PaywallRepository.saveLong("paywall_view_count", PaywallRepository.paywallViewCount + 1L)
    }

    public override fun onAnimationStart(animator: Animator) {
        o_2.a("showWithAnimation, start animate,visibility=", view.visibility, 12, "PaywallView", false)
    }
}
