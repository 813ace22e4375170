/*
 * Resets a paywall view once its hide animation finishes: it clears the animating flag, sets the
 * view to GONE and returns the root's translation and alpha to rest before the dismiss and removal
 * callbacks run. It logs both animation ends.
 */
package app.paywall.handlers

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import app.log.Logger3
import com.white.light.valvora.paywall.ui.PaywallView

class HideAnimationListener(val view: PaywallView) : AnimatorListenerAdapter() {
    public override fun onAnimationEnd(animator: Animator) {
        view.apply {
            animating = false
            setVisibilityInternal(View.GONE)
            // Restoring translationY to 0 and alpha to 1 means the hidden view keeps no leftover
            // offset or fade.
            binding.root.translationY = 0f
            binding.root.alpha = 1f
            onDismissListener?.invoke()
            onRemoved?.invoke()
            Logger3.d("PaywallView", 12, "hideWithAnimation, onAnimationEnd,visibility=" + visibility, false)
        }
    }

    public override fun onAnimationStart(animator: Animator) {
        Logger3.d("PaywallView", 12, "hideWithAnimation, start animate,visibility=" + view.visibility, false)
    }
}
