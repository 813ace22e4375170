package app.history2

import android.view.View
import com.white.light.valvora.service.data.PlayHistory

/** A long press outside edit mode enters it with this row already selected. */
class HistoryItemLongClickListener(
    private val adapter: HistoryListAdapter,
    private val playHistory: PlayHistory
) : View.OnLongClickListener {

    override fun onLongClick(v: View?): Boolean {
        if (!adapter.editMode) {
            playHistory.isSelected = true
            adapter.editMode = true
            playHistory.resource.drama.dramaId?.toLongOrNull()?.let { adapter.selectedIds.add(it) }
            adapter.notifyDataSetChanged()
            adapter.showTopAndBtmView()
            adapter.onSelectionChanged(adapter.selectedIds.size, adapter.totalCount())
        }
        return true
    }
}
