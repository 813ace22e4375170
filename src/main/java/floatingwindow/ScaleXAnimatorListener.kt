/*
 * Listener for the manager's popup animator. When the animation ends, it refreshes the popup view
 * through ViewVisibilityUtils, then strips the listeners from popupAnimator and clears its target.
 * The start and end are logged, and cancel and repeat do nothing.
 */
package floatingwindow

import android.animation.Animator
import app.log.Logger3
import utils.ViewVisibilityUtils

class ScaleXAnimatorListener(
    private val manager: FloatingWindowManager
) : Animator.AnimatorListener {

    override fun onAnimationStart(animation: Animator) {
        Logger3.log("FloatingWindowManager", "jdoe---mScaleXAnim: onStart")
    }

    override fun onAnimationEnd(animation: Animator) {
        manager.popupView?.let { view ->
            ViewVisibilityUtils.refresh(view)
        }
        Logger3.log("FloatingWindowManager", "jdoe---mScaleXAnim: onEnd")
        // This acts on the manager's popupAnimator field, not on the animation argument. If that
        // field is null, no cleanup happens, and an exception from clearing the target is only
        // logged.
        manager.popupAnimator?.let { animator ->
            animator.removeAllListeners()
            try {
                // 释放动画对 view 的引用
                animator.target = null
            } catch (e: Exception) {
                Logger3.log("FloatingWindowManager", "mScaleXAnim: " + e.message)
            }
        }
    }

    override fun onAnimationCancel(animation: Animator) {}

    override fun onAnimationRepeat(animation: Animator) {}
}
