/*
 * Holds what every node of a flow shares: its owner, host activity, optional container and event
 * callback.
 */
package flow.node

import android.app.Activity
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity

class ProcessContext<T>(
    val owner: T,
    val activity: AppCompatActivity,
    val container: ViewGroup?,
    val globalCallback: (FlowState) -> Unit
) {
    fun liveActivity(): Activity? = activity.takeUnless { it.isFinishing || it.isDestroyed }
    /**
     * Gives null unless the container has a window token and a parent.
     */
    fun attachedContainer(): ViewGroup? = container?.takeIf { it.windowToken != null && it.parent != null }
}
