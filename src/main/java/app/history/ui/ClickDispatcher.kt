/*
 * When kind is 0, dismisses a HistoryFragment's popup, restores the select-all label, refreshes
 * the fragment, then resets and disables the current page's selection counter; other kinds do
 * nothing.
 */
package app.history.ui

import android.view.View
import com.white.light.popkon.R
import com.white.light.popkon.history.HistoryFragment

/**
 * kind 0 handles the history popup.
 */
class ClickDispatcher(val target: Any, val kind: Int) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (kind) {
            0 -> {
                // Any other target type throws ClassCastException here.
                val fragment = target as HistoryFragment
                fragment.popupWindow?.dismiss()
                fragment.mTvSelectAll.text = fragment.getString(R.string.select_all)
                fragment.onRefresh()
                fragment.selectedCounts?.get(fragment.selectedPosition)?.reset()
                fragment.selectedCounts?.get(fragment.selectedPosition)?.setEnabled(false)
            }
        }
    }
}
