/*
 * When kind is 0, hides a HistoryFragment's edit bar and delete bar, then cancels and re-enables
 * the current page's selection counter; other kinds do nothing.
 */
package app.history.ui

import android.view.View
import com.white.light.popkon.history.HistoryFragment
import utils.ViewVisibilityUtils as ViewVisibility

/**
 * kind 0 closes the history edit bar.
 */
class EditBarClickListener(val target: Any, val kind: Int) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (kind) {
            0 -> {
                val fragment = target as HistoryFragment
                ViewVisibility.hide(fragment.mClEditBar)
                // The delete bar may be null, so it is hidden only when present.
                fragment.deleteBar?.let { ViewVisibility.hide(it) }
                fragment.selectedCounts?.get(fragment.selectedPosition)?.cancel()
                fragment.selectedCounts?.get(fragment.selectedPosition)?.setEnabled(true)
            }
        }
    }
}
