/*
 * Creates an exposure tracker that is already listening for scroll stops, so callers skip
 * startTracking.
 */
package editmode

import android.view.View
import androidx.recyclerview.widget.RecyclerView

object EditModeFactory {
    @JvmStatic
    fun create(recyclerView: RecyclerView, onExposure: (Int, View) -> Unit): EditModeController =
        EditModeController(recyclerView, onExposure).apply { startTracking() }
}
