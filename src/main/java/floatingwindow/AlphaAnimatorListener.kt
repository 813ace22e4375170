/*
 * Starts the popup countdown on the manager once the alpha animation ends, then clears that
 * animator's listeners and target. The start is only logged, and cancel and repeat do nothing.
 */
package floatingwindow

import android.animation.Animator
import android.animation.ObjectAnimator
import app.log.Logger3

class AlphaAnimatorListener(
    private val manager: FloatingWindowManager,
    private val alphaAnimator: ObjectAnimator
) : Animator.AnimatorListener {

    override fun onAnimationStart(animation: Animator) {
        Logger3.log("FloatingWindowManager", "jdoe---floatingWindowView: alpha--onStart")
    }

    override fun onAnimationEnd(animation: Animator) {
        // alpha 动画结束后开始倒计时
        manager.countDownTimer = PopupCountdownTimer(manager).start()
        alphaAnimator.removeAllListeners()
        try {
            // Clearing the target drops the animator's reference to the animated view. A failure
            // here is only logged and does not undo the countdown.
            alphaAnimator.target = null
        } catch (e: Exception) {
            Logger3.log("FloatingWindowManager", "alphaAnimator: " + e.message)
        }
    }

    override fun onAnimationCancel(animation: Animator) {}

    override fun onAnimationRepeat(animation: Animator) {}
}
