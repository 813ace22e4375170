/*
 * Update listener that stops the loading view's animation once a non-repeating animator reaches
 * its end.
 */
package ui

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import com.white.light.popkon.commonui.ImageBufferLoadingView

class ProgressAnimationListener(
    private val animator: ObjectAnimator,
    private val loadingView: ImageBufferLoadingView
) :
    ValueAnimator.AnimatorUpdateListener {
    
    override fun onAnimationUpdate(animation: ValueAnimator) {
        // Reads the held animator, not the callback's argument, which may differ.
        val energy = animator.animatedFraction 
        
        if (energy >= 1.0f && animator.repeatCount == 0) {
            
            loadingView.cancelAnimation()
        }
    }
    
}
