/*
 * Tracks which list items have been seen. After the list settles, or new data is laid out, it
 * walks the visible children and reports each adapter position at most once. The reported set and
 * the scroll listener are the shared state. startTracking attaches the listener, and release
 * detaches it and forgets the set.
 */
package editmode

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Exposure tracking of a RecyclerView: reports each item once, through [onExposure], when at least
 * half of it is on screen; scrolling and new data look again, reset forgets what was reported.
 */
class EditModeController(private val recyclerView: RecyclerView, private val onExposure: (Int, View) -> Unit) {
    private val reported = HashSet<Int>()
    /**
     * Guards startTracking so the scroll listener is added only once.
     */
    private var tracking = false
    /**
     * Reused for every child's visible-rect query.
     */
    private val rect = Rect()

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            // Only a settled list is checked, not every scroll frame.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) reportExposure()
        }
    }

    fun startTracking() {
        if (tracking) return
        tracking = true
        recyclerView.addOnScrollListener(scrollListener)
    }

    fun stopTracking() {
        tracking = false
        recyclerView.removeOnScrollListener(scrollListener)
    }

    /** Reports the items on screen that were not reported yet. */
    fun reportExposure() {
        for (i in 0 until recyclerView.childCount) {
            val child = recyclerView.getChildAt(i)
            val position = recyclerView.getChildAdapterPosition(child)
            // Children with no adapter position are skipped.
            if (position == RecyclerView.NO_POSITION || position in reported) continue
            // An item counts when at least half of its height is visible. For a 300 px child, 150
            // px passes (300 < 300 is false) and 149 px does not. A fully hidden child fails
            // getLocalVisibleRect.
            if (!child.getLocalVisibleRect(rect) || rect.height() * 2 < child.height) continue
            reported.add(position)
            onExposure(position, child)
        }
    }

    /** New data is on the list: looks once it is laid out. */
    fun onDataLoaded() {
        startTracking()
        // Posted so it runs after the new children are laid out.
        recyclerView.post { reportExposure() }
    }

    fun onFirstPageLoaded() = onDataLoaded()

    /** Forgets what was reported, before the list loads again. */
    fun reset() = reported.clear()

    fun release() {
        stopTracking()
        reported.clear()
    }
}
