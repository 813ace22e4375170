/*
 * Keeps a HistoryFragment's selectedPosition in step with ViewPager2, hiding the old page, showing
 * the new one and toggling the more button.
 */
package app.history.ui

import app.log.Logger3 as AppLogger
import androidx.viewpager2.widget.ViewPager2
import com.white.light.popkon.history.HistoryFragment

class HistoryPageChangeListener(val fragment: HistoryFragment) : ViewPager2.OnPageChangeCallback() {

    override fun onPageSelected(i: Int) {
        if (fragment.selectedPosition == i) {
            fragment.notifyFragmentVisibility(i, true)
        } else {
            // The old page is notified before selectedPosition is overwritten, or its index would
            // be lost.
            fragment.notifyFragmentVisibility(fragment.selectedPosition, false)
            fragment.selectedPosition = i
            fragment.notifyFragmentVisibility(fragment.selectedPosition, true)
        }
        // The more button is disabled while the current page's pageSelected flag is true.
        fragment.mIvMore.setEnabled(!fragment.pageSelected[fragment.selectedPosition])
        AppLogger.log("HistoryFragment", "HistoryFragment---onPageSelected: ${fragment.selectedPosition}")
    }
}
