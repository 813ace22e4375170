/*
 * Cleans up the manager's animator set after it ends by removing the listeners from the set and
 * from each of its child animations. The start and end are logged, and cancel and repeat do
 * nothing.
 */
package floatingwindow

import android.animation.Animator
import app.log.Logger3

class AnimatorSetListener(
    private val manager: FloatingWindowManager
) : Animator.AnimatorListener {

    override fun onAnimationStart(animation: Animator) {
        Logger3.log("FloatingWindowManager", "jdoe---mAnimatorSet: onStart")
    }

    override fun onAnimationEnd(animation: Animator) {
        Logger3.log("FloatingWindowManager", "jdoe---mAnimatorSet: onEnd")
        // This uses the manager's current set rather than the animation argument. If that field is
        // null, nothing is removed.
        val animatorSet = manager.animatorSet
        animatorSet?.removeAllListeners()
        animatorSet?.childAnimations?.let {
            val size = it.size
            for (i in 0 until size) {
                it[i].removeAllListeners()
            }
        }
    }

    override fun onAnimationCancel(animation: Animator) {}

    override fun onAnimationRepeat(animation: Animator) {}
}
