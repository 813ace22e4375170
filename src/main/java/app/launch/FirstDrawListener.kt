/*
 * Draw listener that acts only once AppStartTimer reports the first decor draw phase, then
 * detaches itself and posts a callback for the next vsync frame.
 */
package app.launch

import android.view.Choreographer
import android.view.View
import android.view.ViewTreeObserver

class FirstDrawListener(private val view: View) : ViewTreeObserver.OnDrawListener {

    override fun onDraw() {
        if (!AppStartTimer.isDrawPhase(AppStartTimer.DrawPhase.FIRST_DECOR_DRAW)) return
        val viewTreeObserver = view.viewTreeObserver
        if (viewTreeObserver.isAlive) {
            try {
                // Removal is posted instead of done here because the observer cannot be modified
                // while it is dispatching draws.
                view.post { if (viewTreeObserver.isAlive) viewTreeObserver.removeOnDrawListener(this) }
            } catch (ignored: Throwable) {
            }
        }
        Choreographer.getInstance().postFrameCallback(FirstVsyncFrameCallback())
    }
}
