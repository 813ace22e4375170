/*
 * Renders a recommendation section as one full-width row of a staggered grid, holding a title and
 * a nested list of drama cards. updateFeed stores the feed's name and items and redraws; the
 * adapter then reports a row only when items exist, and its holder builds a fresh
 * NestedItemAdapter on each bind. Each nested card loads its cover, picks a tag badge and fits the
 * category names into one line. Card taps travel from the nested adapter through the holder to
 * onItemClick with a 1-based index and the cover view.
 */
package com.white.light.valvora.discover.ui

import appcontext.AppContextHolder
import util.DensityUtil
import utils.ViewVisibilityUtils
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.white.light.valvora.R
import com.white.light.valvora.discover.data.Feed
import com.white.light.valvora.discover.data.FeedItem
import com.white.light.valvora.discover.data.TagType
import com.white.light.valvora.image.AdvancedDraweeView
import com.white.light.valvora.image.OnSetAlphaListener

class RecommendAdapter(
    private val defaultSectionTitle: String
) : RecyclerView.Adapter<RecommendAdapter.ViewHolder>() {
    /**
     * Holds defaultSectionTitle until updateFeed supplies a non-blank name.
     */
    private var sectionTitle = defaultSectionTitle
    /**
     * Null until updateFeed first runs; after that it is always a list, possibly empty.
     */
    private var items: List<FeedItem>? = null
    /**
     * Read in onCreateViewHolder, so it must be set before the row's holder is created; a later
     * change does not reach holders already made.
     */
    var onItemClick: ((FeedItem, Int, View) -> Unit)? = null

    override fun getItemCount(): Int {
        // The whole section is a single row, 0 or 1; the individual items live in the nested list.
        return if (items.isNullOrEmpty()) 0 else 1
    }

    fun updateFeed(feed: Feed?) {
        // A null feed or a null or blank name gives the default title; a null feed or empty dramas
        // gives an empty list, which makes getItemCount return 0.
        sectionTitle = feed?.name?.takeIf { it.isNotBlank() } ?: defaultSectionTitle
        items = feed?.dramas?.takeIf { it.isNotEmpty() } ?: emptyList()
        // The row may appear or disappear and its content is replaced wholesale, so the whole
        // adapter is refreshed.
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val params = holder.itemView.layoutParams
        // The cast requires a StaggeredGridLayoutManager; under any other layout manager it throws
        // ClassCastException.
        params as StaggeredGridLayoutManager.LayoutParams
        params.isFullSpan = true
        holder.bind(sectionTitle, items)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_discover_item_recommend, parent, false),
            onItemClick
        )
    }

    class ViewHolder(
        view: View,
        private val onItemClick: ((FeedItem, Int, View) -> Unit)?
    ) : RecyclerView.ViewHolder(view) {
        val tvTitle: TextView = view.findViewById(R.id.tv_title)
        val rv: RecyclerView = view.findViewById(R.id.rv)

        fun bind(sectionTitle: String, items: List<FeedItem>?) {
            // Null items are not hidden here, but getItemCount gives 0 for null or empty, so bind
            // normally receives a non-empty list.
            if (items?.isEmpty() == true) {
                ViewVisibilityUtils.hide(itemView)
                return
            }
            ViewVisibilityUtils.show(itemView)

            tvTitle.text = sectionTitle

            val adapter = NestedItemAdapter(items)
            // The nested item's 1-based index is passed on, as the feed cards pass theirs.
            adapter.onItemClick = { item, index, view ->
                this.onItemClick?.invoke(item, index, view)
            }

            // Clearing old decorations first stops each rebind from stacking another spacing
            // decoration on the same RecyclerView.
            while (rv.itemDecorationCount > 0) {
                rv.removeItemDecorationAt(0)
            }
            val itemDecoration = GridSpaceItemDecoration(DensityUtil.dpToPx(10).toInt(), 0, 3)
            rv.addItemDecoration(itemDecoration)

            // A new adapter is attached on every bind, so the nested holders are rebuilt whenever
            // the section is rebound.
            rv.adapter = adapter
            rv.setHasFixedSize(true)
            // The inner list does not take part in nested scrolling, leaving scroll handling to
            // the outer grid.
            rv.isNestedScrollingEnabled = false
        }
    }

    class NestedItemAdapter(
        private val items: List<FeedItem>?
    ) : RecyclerView.Adapter<NestedItemAdapter.NestedViewHolder>() {

        var onItemClick: ((FeedItem, Int, View) -> Unit)? = null

        override fun getItemCount(): Int {
            return items?.size ?: 0
        }

        override fun onBindViewHolder(holder: NestedViewHolder, position: Int) {
            items ?: return
            val item = items[position]
            holder.bind(item, position)

            // The position captured at bind is reported as position + 1, so the third card reports
            // 3; ivCover is passed along with the transition name set in bind.
            holder.itemView.setOnClickListener {
                onItemClick?.invoke(item, position + 1, holder.ivCover)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NestedViewHolder {
            return NestedViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.layout_discover_item_recommend_nested, parent, false)
            )
        }

        class NestedViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val ivCover: AdvancedDraweeView = view.findViewById(R.id.iv_cover)
            val tvPlayNum: TextView = view.findViewById(R.id.tv_play_num)
            val tvTag: TextView = view.findViewById(R.id.tv_tag)
            val tvIconTag: TextView = view.findViewById(R.id.tv_icon_tag)
            val tvTitle: TextView = view.findViewById(R.id.tv_title)
            val tvSubTitle: TextView = view.findViewById(R.id.tv_sub_title)

            fun bind(item: FeedItem, position: Int) {
                ivCover.load(item.coverUrl, R.drawable.icon_default_drama_grid, "discover_recommend", position)
                ivCover.setCornerRadius(DensityUtil.dpToPx(8))
                // The listener answers true only for an alpha value of 0 and false for any other
                // value.
                ivCover.onSetAlphaListener = (object : OnSetAlphaListener {
                    override fun onSetAlpha(v: View, value: Int): Boolean {
                        val isVisible = value == 0
                        if (isVisible) {
                            return true
                        }
                        return false
                    }
                })

                // The cover URL serves as the shared-element transition name, so two visible cards
                // with the same URL share a name.
                ViewCompat.setTransitionName(ivCover, item.coverUrl)

                // The tag's number picks its localized label. new_who and edited use the plain
                // label (red and green), exclusive uses the icon label, and any other tag or no
                // tag hides both.
                item.tag?.let {
                    val tag = when (it) {
                        TagType.NEW.value -> itemView.context.getString(R.string.new_who)
                        TagType.HOT.value -> itemView.context.getString(R.string.edited)
                        TagType.CCC.value -> itemView.context.getString(R.string.exclusive)
                        else -> null
                    }
                    // Each branch sets both badges' visibility, so a recycled holder never keeps
                    // the previous card's badge.
                    if (tag == itemView.context.getString(R.string.new_who) || tag == itemView.context.getString(R.string.edited)) {
                        ViewVisibilityUtils.hide(tvIconTag)
                        ViewVisibilityUtils.show(tvTag)
                        tvTag.text = tag
                        tvTag.setBackgroundResource(if (tag == itemView.context.getString(R.string.new_who)) R.drawable.bg_item_recommend_red else R.drawable.bg_item_recommend_green)
                    } else if (tag == itemView.context.getString(R.string.exclusive)) {
                        ViewVisibilityUtils.hide(tvTag)
                        ViewVisibilityUtils.show(tvIconTag)
                        tvIconTag.text = tag
                    } else {
                        ViewVisibilityUtils.hide(tvTag)
                        ViewVisibilityUtils.hide(tvIconTag)
                    }
                } ?: run {
                    ViewVisibilityUtils.hide(tvTag)
                    ViewVisibilityUtils.hide(tvIconTag)
                }

                tvPlayNum.text = item.attention
                tvTitle.text = item.title

                val screenWidth = AppContextHolder.resources.displayMetrics.widthPixels
                // The fallback width assumes three cards across the screen less 52 dp: on a 1080
                // px screen where 52 dp is 156 px it is (1080 - 156) / 3 = 308 px. It applies only
                // while the TextView has no measured width, as on a first bind.
                handleTextViewWithCategories(tvSubTitle, item.categoryList, true, DensityUtil.dpToPxInt(52).let { padding ->
                    val totalWidth = AppContextHolder.resources.displayMetrics.widthPixels
                    (totalWidth - padding) / 3
                })
            }

            /**
             * Builds the category text joined by " | " that fits the available width, writes it to
             * tvSubTitle and returns it. Tags are added whole while the joined text measures
             * within the width; the first tag that does not fit ends the work, so shorter tags
             * after it are never tried. Example with a 100 px width: "Drama" is 40 px, "Drama |
             * Love" 85 px and "Drama | Love | City" 130 px, so the result is "Drama | Love". Only
             * a first tag that is too wide on its own is cut and given "...".
             */
            private fun handleTextViewWithCategories(
                tvSubTitle: TextView,
                categoryList: List<String>,
                limitLineCount: Boolean = true,
                maxShowWidth: Int
            ): String {
                // ===== 保底逻辑 =====

                if (categoryList.isEmpty()) {
                    // Clearing the text keeps a recycled holder from showing the previous card's
                    // categories.
                    tvSubTitle.text = ""
                    return ""
                }

                if (limitLineCount) {
                    tvSubTitle.maxLines = 1
                    tvSubTitle.ellipsize = TextUtils.TruncateAt.END
                }

                if (categoryList.isEmpty()) {
                    tvSubTitle.text = ""
                    return ""
                }

                // This is 0 or less before the first layout, when the view has no width yet.
                var maxWidth = tvSubTitle.width - tvSubTitle.paddingLeft - tvSubTitle.paddingRight
                if (maxWidth <= 0) {
                    maxWidth = maxShowWidth
                }
                // With no usable width the full joined text is shown, left to the end ellipsis
                // when limitLineCount is set.
                if (maxWidth <= 0) {
                    val text = categoryList.joinToString(" | ")
                    tvSubTitle.text = text
                    return text
                }

                val paint = tvSubTitle.paint
                val sb = StringBuilder()

                categoryList.forEachIndexed { index, item ->
                    val sep = if (index == 0) "" else " | "

                    // ===== 尝试追加完整标签 =====
                    val next = sb.toString() + sep + item
                    // The candidate string is measured first; sb only grows once the tag is known
                    // to fit.
                    if (paint.measureText(next) <= maxWidth.toFloat()) {
                        if (index > 0) {
                            sb.append(" | ")
                        }

                        sb.append(item)
                        // Only moves on to the next tag, whereas the plain returns below leave the
                        // whole method.
                        return@forEachIndexed
                    }

                    // ===== 第一个标签本身就超宽 → 裁剪 =====
                    if (index == 0) {
                        var text = "..."
                        if (paint.measureText("...") <= maxWidth) {
                            // Prefixes are tried longest first and the first that fits wins: if
                            // "Romance" is too wide but "Rom..." fits, it tries "Romance...",
                            // "Romanc..." and so on down to "Rom...". If no prefix fits, or "..."
                            // alone is too wide, the text stays "...".
                            for (len in item.length downTo 1) {
                                val candidate = item.substring(0, len) + "..."
                                if (paint.measureText(candidate) <= maxWidth.toFloat()) {
                                    text = candidate
                                    break
                                }
                            }
                        }

                        sb.append(text)

                        tvSubTitle.text = sb.toString()
                        return sb.toString()
                    }
                    // ===== 中间标签或最后一个标签 → 整体不显示 =====
                    val finalText = sb.toString()
                    // Because forEachIndexed is inline, this return leaves
                    // handleTextViewWithCategories, stopping at the first non-first tag that does
                    // not fit.
                    tvSubTitle.text = finalText
                    return finalText

                }
                // Reached only when every tag fit.
                val finalText = sb.toString()
                tvSubTitle.text = finalText
                return finalText
            }
        }
    }
}
