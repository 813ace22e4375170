/*
 * Supplies a single header row showing the given title, stretched across every column when it sits
 * in a staggered grid. It always counts one item, and a null title leaves whatever text the layout
 * defines.
 */
package com.white.light.valvora.discover.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.white.light.valvora.R

class SectionHeaderAdapter(
    private val title: String? = null
) : RecyclerView.Adapter<SectionHeaderAdapter.VH>() {

    override fun getItemCount(): Int {
        return 1
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        title?.let { holder.tv.text = it }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        return VH(LayoutInflater.from(parent.context).inflate(R.layout.layout_discover_item_section_header, parent, false))
    }

    /**
     * The full span is set on attach rather than on bind; when the params are not a staggered
     * grid's, nothing changes.
     */
    override fun onViewAttachedToWindow(holder: VH) {
        super.onViewAttachedToWindow(holder)
        val params = holder.itemView.layoutParams
        if (params is StaggeredGridLayoutManager.LayoutParams) {
            params.isFullSpan = true
        }
    }

    class VH(view: View) : RecyclerView.ViewHolder(view) {

        val tv: TextView = view.findViewById(R.id.tv_header)
    }
}
