/*
 * Shows play history as a RecyclerView list. Callers fill groups, then call refreshItems to
 * flatten them into items, and the adapter renders that flat list. Each row kind maps to a view
 * type: 0 for a title, 1 for a history entry, 2 for the empty state and 3 for an ad card.
 * onCreateViewHolder and both onBindViewHolder overloads cast holders by that mapping, so they
 * must stay in step. Ad data is looked up again from ApiService whenever rows are rebuilt or an
 * empty-state holder is created.
 */
package app.history2

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import appcontext.AppContextHolder
import utils.ViewVisibilityUtils
import app.history.CompletionCallback
import historylist.SelectionCallback as DeleteSuccessCallback
import historylist.ItemClickCallback as SelectCountGetter
import app.card.CardViewHolder
import app.history2.model.HistoryRow
import app.history.item.HistoryGroup as HistorySection
import app.log.Logger3 as Logger
import app.service.ApiService
import locator.ServiceLocator
import android.view.LayoutInflater
import com.white.light.valvora.R
import com.white.light.valvora.commonui.view.ActivityView
import com.white.light.valvora.image.AdvancedDraweeView
import com.white.light.valvora.service.ImageInfo
import com.white.light.valvora.service.data.PlayHistory

class HistoryListAdapter(
    val onSelectionChanged: SelectCountGetter,
    val deleteSuccess: DeleteSuccessCallback,
    val showTopAndBtmView: CompletionCallback
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // 用于记录是否插入过广告
    var headerAdded = false

    // 当前的编辑模式
    var editMode = false

    // 当前展示数据
    val groups = ArrayList<HistorySection>()
    /**
     * Flat rows that adapter positions index into; refreshItems rebuilds it from groups.
     */
    val items = ArrayList<HistoryRow>()
    val selectedIds = ArrayList<Long>()
    /**
     * Counts only history entries by subtracting one title per group and the ad row. For example,
     * groups with 3 and 2 entries plus an ad give 1 + 2 + 5 = 8 rows, and 8 - 2 - 1 = 5. With no
     * groups, the single empty row gives 1 - 1 = 0.
     */
    fun totalCount(): Int {
        // 有数据时，调整偏移量（૮ •̀ ˕ •́ ა）
        return if (groups.isNotEmpty()) {
            items.size - groups.size - (if (headerAdded) 1 else 0)
        } else {
            // 没有数据时，只有一条空状态
            items.size - 1
        }
    }

    /**
     * Call after changing groups and before notifying the adapter. It resets headerAdded so the ad
     * flag matches the new rows.
     */
    fun refreshItems() {
        items.clear()
        headerAdded = false
        if (groups.isEmpty()) {
            // 没有任何数据：只显示空状态
            items.add(HistoryRow.EmptyRow)
        } else {
            // 有数据：先解析出标题和历史记录行
            groups.forEach { section ->
                if (!section.items.isNullOrEmpty()) {
                    // Reached only for sections that have entries, so null or empty sections add
                    // no title.
                    items.add(HistoryRow.TitleRow(section.key))
                    section.items.forEach { items.add(HistoryRow.HistoryEpisodeItem(it)) }
                }
            }
            // Every section was empty, so the list falls back to the empty state rather than
            // showing nothing.
            if (items.isEmpty()) {
                // 如果过滤后没有可展示的数据，也显示空状态
                items.add(HistoryRow.EmptyRow)
            } else {
                // The ad goes in only above real content; inserting it at index 0 shifts every
                // other row down by one.
                val currentAd = loadAdInfo()
                if (currentAd != null) {
                    // 插入广告
                    headerAdded = true
                    items.add(0, HistoryRow.AdRow(currentAd))
                }
            }
        }
    }

    // 获取列表数量
    override fun getItemCount(): Int = items.size

    // 记录item类型
    override fun getItemViewType(position: Int): Int {
        // An out-of-range position gives null and is treated like the empty row, type 2.
        val item = items.getOrNull(position)
        return when (item) {
            is HistoryRow.TitleRow -> 0
            is HistoryRow.HistoryEpisodeItem -> 1
            is HistoryRow.EmptyRow, null -> 2
            is HistoryRow.AdRow -> 3
        }
    }

    /**
     * Each cast relies on onCreateViewHolder having built the holder for the same view type.
     * EmptyRow is type 2 and lands in the else branch there, so it gets an AdViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val item = items[position]) {
            is HistoryRow.TitleRow -> (holder as TitleViewHolder).bind(item.title)
            is HistoryRow.HistoryEpisodeItem -> (holder as HistoryViewHolder).bind(item.value)
            is HistoryRow.EmptyRow -> (holder as AdViewHolder).bindAd()
            is HistoryRow.AdRow -> (holder as CardViewHolder).bind(item.value)
        }
    }

    // 创建不同类型的holder
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // 标题栏
            0 -> TitleViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_history_section_title, parent, false))
            // 观看历史
            1 -> HistoryViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.activity_story_card, parent, false))
            3 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_fanbb_card_layout, parent, false)
                CardViewHolder(6, view)
            }

            else -> {
                // 空状态走这里
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_history2_ad, parent, false)
                // The empty-state holder fetches its ad once, at creation, and keeps it in adInfo.
                // A reused holder therefore shows the same ad until a new holder is made.
                val ad = loadAdInfo()
                AdViewHolder(view, ad)
            }
        }
    }

    /**
     * With no payloads, the default implementation forwards to the two-argument onBindViewHolder
     * for a full bind. Otherwise history rows take the partial path, and the other row kinds
     * rebind in full.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else {
            when (val item = items[position]) {
                is HistoryRow.TitleRow -> (holder as TitleViewHolder).bind(item.title)
                is HistoryRow.HistoryEpisodeItem -> (holder as HistoryViewHolder).bindPayload(
                    item.value,
                    payloads
                )
                is HistoryRow.EmptyRow -> (holder as AdViewHolder).bindAd()
                is HistoryRow.AdRow -> (holder as CardViewHolder).bind(item.value)
            }
        }
    }

    inner class HistoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val container: ConstraintLayout = itemView.findViewById(R.id.historyContainer)
        val checkBox: ImageView = itemView.findViewById(R.id.historyCheckbox)
        val coverImage: AdvancedDraweeView = itemView.findViewById(R.id.historyCoverImage)
        val progressBar: ProgressBar = itemView.findViewById(R.id.progressBarBg)
        val titleText: TextView = itemView.findViewById(R.id.historyTitle)
        val subtitleText: TextView = itemView.findViewById(R.id.historySubtitle)
        val progressText: TextView = itemView.findViewById(R.id.progress_tv)
        val durationText: TextView = itemView.findViewById(R.id.duration_text)

        /**
         * A full bind resets every view and both listeners, because a recycled holder still
         * carries the previous item's state.
         */
        fun bind(item: PlayHistory) {
            Logger.log("HistoryListAdapter", "devlog---bind")

            val context = itemView.context

            // 根据是否是编辑模式显示隐藏复选框
            if (editMode) {
                // The checkbox state is read from the item itself, so it survives scrolling and
                // rebinding.
                ViewVisibilityUtils.show(checkBox)
                checkBox.isSelected = item.isSelected
            } else {
                ViewVisibilityUtils.hide(checkBox)
            }

            val drama = item.resource.drama

            coverImage.load(drama.coverUrl, R.drawable.bg_history_cover_placeholder, "history_list", bindingAdapterPosition)
            val navy = AppContextHolder.application
            coverImage.setCornerRadius(navy.resources.getDimensionPixelSize(R.dimen.history_list_poster_corner_radius).toFloat())
            coverImage.onSetAlphaListener = TransparentAlphaListener()

            // Progress is the chapter's sortNo out of totalChapter. For example, sortNo 3 of 20
            // puts the bar at 3/20, fills ting_xx with "3" and shows "/20" beside it.
            progressBar.max = drama.totalChapter
            progressBar.progress = item.resource.chapter.sortNo

            // The title and the subtitle each hide when null or empty, so no blank line is left.
            if (drama.title.isNullOrEmpty()) {
                ViewVisibilityUtils.hide(titleText)
            } else {
                ViewVisibilityUtils.show(titleText)
                titleText.text = drama.title
            }

            if (drama.subTitle.isNullOrEmpty()) {
                ViewVisibilityUtils.hide(subtitleText)
            } else {
                ViewVisibilityUtils.show(subtitleText)
                subtitleText.text = drama.subTitle
            }

            progressText.text = context.getString(R.string.ting_xx,
                "${item.resource.chapter.sortNo}"
            )
            durationText.text = "/${drama.totalChapter}"

            // 整个容器的点击、长按点击处理
            container.setOnClickListener(HistoryItemClickListener(this@HistoryListAdapter,item,this, context))
            // Like the click listener above, the long-press listener is rebuilt with this item on
            // every bind, so it acts on the row now shown.
            container.setOnLongClickListener (HistoryItemLongClickListener(this@HistoryListAdapter,item))
        }

        /**
         * This partial bind updates only the checkbox selection, not its visibility. Whether the
         * checkbox shows still depends on the last full bind.
         */
        fun bindPayload(item: PlayHistory, payloads: MutableList<Any>) {
            if (payloads.contains(PAYLOAD_EDIT_MODE)) {
                Logger.log("HistoryListAdapter", "devlog---bindPayload")
                checkBox.isSelected = item.isSelected
            }
        }
    }

    // 空状态，可附带活动卡片
    class AdViewHolder(view: View, val adInfo: ImageInfo?) :
        RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.ad_title)
        val adView: ActivityView = view.findViewById(R.id.activity_view)

        /**
         * The activity card shows only when adInfo exists, and taps on it go to AdLoadCallback.
         * The title's click listener is set in both cases and routes through ClickRouter action 0.
         */
        fun bindAd() {
            if (adInfo != null) {
                adView.let { card ->
                    ViewVisibilityUtils.show(card)
                    card.bindData(adInfo.imageUrl, adInfo.titleImageUrl)
                    card.onItemClick = AdLoadCallback(this)
                }
            } else {
                ViewVisibilityUtils.hide(adView)
            }

            title.setOnClickListener(ClickRouter(this,0))
        }

    }

    inner class TitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView.findViewById(R.id.titleText)

        fun bind(item: String) {
            titleView.text = item
        }
    }

    companion object {
        /**
         * 获取广告信息
         */
        fun loadAdInfo(): ImageInfo? {
            // Returns null when no ApiService is registered; otherwise returns what getImageInfo
            // gives for 6. Callers treat null as no ad.
            val apiService = ServiceLocator.get(ApiService::class.java)
            return apiService?.getImageInfo(6)
        }

        private const val PAYLOAD_EDIT_MODE = "payload_edit_mode"
    }
}
