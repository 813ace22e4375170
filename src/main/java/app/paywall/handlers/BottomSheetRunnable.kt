/*
 * For taskType 0, locks the target view's bottom sheet open: it skips the collapsed state, cannot
 * be dragged or hidden, and is set to expanded. Other types do nothing.
 */
package app.paywall.handlers

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior

class BottomSheetRunnable(
    private val target: Any,
    private val taskType: Int
) : Runnable {
    override fun run() {
        when (taskType) {
            0 -> {
                val parent = target as View
                val behavior = BottomSheetBehavior.from(parent)
                behavior.skipCollapsed = true
                behavior.isDraggable = false
                behavior.isHideable = false
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
    }
}
