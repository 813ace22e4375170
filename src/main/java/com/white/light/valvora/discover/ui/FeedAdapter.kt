/*
 * Pages feed items into a grid of cards, each showing a cover, title, attention text, a tag badge
 * and category chips. PagingDataAdapter diffs pages with DiffCb, matching items by dramaId and
 * redrawing when equals reports a difference. onItemClick is copied into each holder when the
 * holder is created, so it must be set before the list creates its views. Later assignments do not
 * reach holders that already exist.
 */
package com.white.light.valvora.discover.ui

import appcontext.AppContextHolder
import util.DensityUtil
import util.hide
import util.show

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.white.light.valvora.commonui.view.TagFlowLayout
import com.white.light.valvora.discover.R
import com.white.light.valvora.discover.data.FeedItem
import com.white.light.valvora.discover.data.TagType
import com.white.light.valvora.image.AdvancedDraweeView
import com.white.light.valvora.image.OnSetAlphaListener

class FeedAdapter() : PagingDataAdapter<FeedItem, FeedAdapter.FeedVH>(DiffCb) {

    // 点击回调：(item, 位置 + 1, 共享元素 View)
    var onItemClick: ((FeedItem, Int, View) -> Unit)? = null

    /**
     * Returns null outside 0 until itemCount, and also for a placeholder that has not loaded yet;
     * getItem also tells paging which position is being accessed.
     */
    fun getItemAtPos(position: Int): FeedItem? =
        if (position >= 0 && position < itemCount) getItem(position) else null

    /**
     * Every row uses the same layout, so one constant view type is enough.
     */
    override fun getItemViewType(position: Int): Int = VIEW_TYPE_FEED

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FeedVH {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.discover_item_feed, parent, false)
        return FeedVH(v, onItemClick)
    }

    override fun onBindViewHolder(holder: FeedVH, position: Int) {
        // Null placeholders are skipped without binding.
        val item = getItem(position) ?: return
        holder.bind(item)
    }

    class FeedVH(
        itemView: View,
        private val onItemClick: ((FeedItem, Int, View) -> Unit)?
    ) : RecyclerView.ViewHolder(itemView) {

        private val cover = itemView.findViewById<AdvancedDraweeView>(R.id.iv_image)
        private val title = itemView.findViewById<TextView>(R.id.tv_title)
        private val playCount = itemView.findViewById<TextView>(R.id.tv_atten)
        private val tag = itemView.findViewById<TagFlowLayout>(R.id.tag_flow_layout)
        val tvTag: TextView = itemView.findViewById(R.id.tv_tag)
        val tvIconTag: TextView = itemView.findViewById(R.id.tv_icon_tag)

        fun bind(item: FeedItem) {
            title.text = item.title
            cover.load(item.coverUrl,R.drawable.ic_default,"discover_feed",bindingAdapterPosition)
            cover.setCornerRadius(DensityUtil.dpToPx(10))
            // A new listener is set on each bind, and it answers true only when alpha is 0.
            cover.onSetAlphaListener = (object :OnSetAlphaListener{
                override fun onSetAlpha(view: View, alpha: Int): Boolean {
                    return alpha == 0
                }
            })
            // The cover URL doubles as the transition name, which pairs with the cover View passed
            // to onItemClick for a shared-element transition.
            ViewCompat.setTransitionName(
                cover,
                item.coverUrl,
            )
            playCount.text = item.attention

            // The tag's number picks its localized label, which is also the text shown.
            val newTag = itemView.context.getString(R.string.discover_tag_new)
                val hotTag = itemView.context.getString(R.string.discover_tag_hot)
                val excTag = itemView.context.getString(R.string.discover_tag_exclusive)
            // Tag codes come from TagType; for example, tag 3 picks the exclusive string, and any
            // unlisted value gives null.
            val type = when (item.tag) {
                TagType.NEW.value -> newTag
                TagType.HOT.value -> hotTag
                TagType.CCC.value -> excTag
                else -> null
            }
                // New and hot use the plain badge, exclusive uses the icon badge, and anything
                // else hides both. Every branch sets the visibility of both views because holders
                // are recycled.
                when (type) {
                    newTag, hotTag -> {
                        tvIconTag.hide();tvTag.show()
                        tvTag.text = type
                        tvTag.setBackgroundResource(
                            if (type == newTag) {
                                R.drawable.bg_tag_new
                            } else R.drawable.bg_tag_hot
                        )
                    }
                    excTag -> {tvTag.hide();tvIconTag.show();tvIconTag.text = type}
                    else -> {tvTag.hide();tvIconTag.hide()}
                }

            // Category views from the holder's previous item are cleared first, so a recycled
            // holder shows only this item's categories.
            tag.removeAllViews()
            // A null categoryList leaves the flow layout empty; each category string becomes an
            // 18dp-high chip with 6dp side padding.
            item.categoryList?.forEach {
                val mTagView = TextView(itemView.context)
                    .apply {
                        height = DensityUtil.dpToPxInt(18)
                        includeFontPadding = false
                        gravity = Gravity.CENTER_VERTICAL
                        setPadding(
                            DensityUtil.dpToPxInt(6),
                            0,
                            DensityUtil.dpToPxInt(6),
                            DensityUtil.dpToPxInt(1)
                        )
                        text = it
                        textSize = 12f
                        setTextColor(AppContextHolder.application.getColor(R.color.discover_black))
                        typeface = ResourcesCompat.getFont(itemView.context, R.font.roboto_medium)
                        background = context.getDrawable(R.drawable.bg_discover_tag_layout)
                }
                tag.addView(mTagView)
            }
            // The reported position is 1-based, so the third card reports 3. It is read at click
            // time; for a holder no longer bound, NO_POSITION (-1) becomes 0.
            itemView.setOnClickListener {
                onItemClick?.invoke(item, bindingAdapterPosition + 1, cover)
            }
        }
    }

    companion object {
        const val VIEW_TYPE_FEED = 1

        /**
         * areContentsTheSame relies on FeedItem's equals, so only the fields it compares decide
         * whether a card rebinds.
         */
        private val DiffCb = object : DiffUtil.ItemCallback<FeedItem>() {
            override fun areItemsTheSame(oldItem: FeedItem, newItem: FeedItem) =
                oldItem.dramaId == newItem.dramaId

            override fun areContentsTheSame(oldItem: FeedItem, newItem: FeedItem) =
                oldItem == newItem
        }
    }
}
