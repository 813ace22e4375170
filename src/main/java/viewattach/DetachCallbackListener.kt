package viewattach

import android.view.View
import com.applovin.impl.I_2

class DetachCallbackListener(
    private val onlyId: String,
    /** view detach 时的回调 */
    private val onDetached: () -> Unit
) : View.OnAttachStateChangeListener {
    override fun onViewAttachedToWindow(v: View) {
    }

    override fun onViewDetachedFromWindow(v: View) {
        // Acts only while its onlyId is still watched, then unwatches, so onDetached runs once per
        // watch.
        if (PayWallTimerRegistry.watchers[onlyId] != null) {
            I_2.c("Action: onViewDetachedFromWindow : onlyId = ", 12, onlyId, "ViewDetachWatcher", false)
            onDetached.invoke()
            PayWallTimerRegistry.unwatch(onlyId)
        }
    }
}
