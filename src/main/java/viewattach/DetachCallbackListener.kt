/*
 * Attach-state listener that, when its view leaves the window, runs the detach callback and then
 * unwatches its onlyId. It does this only while that id is still present in
 * PayWallTimerRegistry.watchers. Attaching does nothing.
 */
package viewattach

import android.view.View
import app.log.Logger3

class DetachCallbackListener(
    private val onlyId: String,
    /** view detach 时的回调 */
    private val onDetached: () -> Unit
) : View.OnAttachStateChangeListener {
    override fun onViewAttachedToWindow(v: View) {
    }

    override fun onViewDetachedFromWindow(v: View) {
        if (PayWallTimerRegistry.watchers[onlyId] != null) {
            Logger3.d("ViewDetachWatcher", 12, "Action: onViewDetachedFromWindow : onlyId = $onlyId", false)
            onDetached.invoke()
            PayWallTimerRegistry.unwatch(onlyId)
        }
    }
}
