package app.paywall.handlers

import androidx.recyclerview.widget.GridLayoutManager
import com.white.light.valvora.paywall.ui.ValvoraStoreActivity

class ProductSpanSizeLookup(private val activity: ValvoraStoreActivity) : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int {
        val viewType = activity.adapter.getItemViewType(position)
        // View type 1 and unknown types take one column, the others the full row
        return if (viewType == 0 || viewType == 2 || viewType == 3 || viewType == 4 || viewType == 5) 2 else 1
    }
}
