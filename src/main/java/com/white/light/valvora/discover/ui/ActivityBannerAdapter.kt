/*
 * Shows at most one full-width banner in a RecyclerView, with the banner held in a nullable field.
 * Callers push a new banner or null through updateItem. It compares the value with the current
 * banner by its two image URLs and sends the matching insert, remove or change notice for position
 * 0. Binding hands the stored banner and the click callback to the holder.
 */
package com.white.light.valvora.discover.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.white.light.valvora.commonui.view.ActivityView
import com.white.light.valvora.discover.R
import com.white.light.valvora.service.ImageInfo

class ActivityBannerAdapter(
    private val onBannerClick: (ImageInfo) -> Unit
) : RecyclerView.Adapter<ActivityBannerAdapter.ViewHolder>() {

    private var item: ImageInfo? = null

    enum class UpdateResult {
        NoOp,
        Inserted,
        Removed,
        Changed
    }

    /**
     * Two banners count as equal when both URLs match, so a change in any other field returns NoOp
     * and does not rebind.
     */
    private fun isSame(old: ImageInfo?, new: ImageInfo?): Boolean {
        if (old === new) return true
        if (old == null || new == null) return false
        return old.imageUrl == new.imageUrl && old.titleImageUrl == new.titleImageUrl
    }

    override fun getItemCount(): Int = item?.let { 1 } ?: 0

    fun updateItem(newItem: ImageInfo?): UpdateResult {
        if (isSame(item, newItem)) return UpdateResult.NoOp
        val hadItem = item != null
        val hasNewItem = newItem != null
        // The field is set before notifying, so the count that RecyclerView reads afterwards (0 or
        // 1) agrees with the insert or remove it was told about.
        item = newItem
        return when {
            !hadItem && hasNewItem -> {
                notifyItemInserted(0)
                UpdateResult.Inserted
            }
            hadItem && !hasNewItem -> {
                notifyItemRemoved(0)
                UpdateResult.Removed
            }
            hadItem && hasNewItem -> {
                // A non-empty payload lets the item animator reuse the same holder instead of
                // animating a replacement.
                notifyItemChanged(0, Unit)
                UpdateResult.Changed
            }
            else -> UpdateResult.NoOp
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        (holder.itemView.layoutParams as? StaggeredGridLayoutManager.LayoutParams)?.isFullSpan = true
        item?.let { holder.bind(it, onBannerClick) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.discover_item_activity_banner, parent, false)
        )

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val activityView: ActivityView = view.findViewById(R.id.activity_view)

        fun bind(item: ImageInfo, onBannerClick: (ImageInfo) -> Unit) {
            activityView.bindData(item.imageUrl, item.titleImageUrl)
            itemView.setOnClickListener { onBannerClick(item) }
        }
    }
}
