package app.history.ui

import android.view.View
import com.alivc.player.playerkits.shortvideolist.skeleton.AUIShortVideoListViewHolder
import com.white.light.popkon.history.HistoryFragment
import viewstate.ViewVisibility

/**
 * kind 0 closes the history edit bar; other kinds forward the click to the short-video holder.
 */
class EditBarClickListener(val target: Any, val kind: Int) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (kind) {
            0 -> {
                val fragment = target as HistoryFragment
                ViewVisibility.hide(fragment.mClEditBar)
                fragment.deleteBar?.let { ViewVisibility.dismiss(it) }
                // Cancels the selection on the current page before the counter is re-enabled.
                fragment.selectedCounts?.get(fragment.selectedPosition)?.cancel()
                fragment.selectedCounts?.get(fragment.selectedPosition)?.setEnabled(true)
            }
            else -> {
                AUIShortVideoListViewHolder.s(target as AUIShortVideoListViewHolder, view)
            }
        }
    }
}
