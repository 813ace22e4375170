/*
 * Drives a RecyclerView of collected chapters, a trailing add entry, a loading footer and activity
 * cards. Each ListItem subtype maps to a view type number (0 chapter, 1 add, 2 loading, 3
 * activity), and onCreateViewHolder and both onBindViewHolder overloads switch on that number, so
 * the casts in the binds depend on the three staying in step. items, selectedIds and editMode are
 * public shared state, read by the holders and by callbacks such as DeleteResultCallback.
 * setEditMode flips edit mode, moves the add entry when no more data is expected, then sends a
 * payload so rows refresh only their selection marker.
 */
package app.collection

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.card.CardViewHolder
import app.collection.presenter.DeferredValueSupplier
import app.collection.presenter.PageSelectedCallback
import app.collection.presenter.SelectionChangedCallback
import appcontext.AppContextHolder
import util.dp
import util.hide
import util.show
import app.listitem.ListItem
import app.log.Logger3 as Logger
import app.service.ApiService
import locator.ServiceLocator
import android.view.LayoutInflater
import com.white.light.valvora.R
import com.white.light.valvora.commonui.view.ActivityView
import com.white.light.valvora.image.AdvancedDraweeView
import com.white.light.valvora.service.ImageInfo
import com.white.light.valvora.service.data.ChapterAndDrama

class CollectionListAdapter(
    val getSelectCount: SelectionChangedCallback,
    val deleteSuccess: PageSelectedCallback,
    val showTopAndBtmView: DeferredValueSupplier
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Backing list in display order; getItemCount is its size, and every view type and bind
     * decision is read from the element at a position.
     */
    @JvmField
    val items = ArrayList<ListItem>()

    /**
     * Ids picked while in edit mode; DeleteResultCallback clears it once a delete succeeds.
     */
    @JvmField
    val selectedIds = ArrayList<Long>()

    /**
     * Read at bind time by ChapterViewHolder to show or hide the selection marker; setEditMode
     * changes it and notifies the rows.
     */
    @JvmField
    var editMode: Boolean = false

    /**
     * When false, setEditMode removes or re-adds the trailing add entry.
     */
    var hasMoreData: Boolean = true

    /**
     * When true, getItemDataCount subtracts one for a trailing entry that is not data.
     */
    var hasExtraItem: Boolean = false

    // A lone loading or activity entry counts as no data; the extra trailing entry is never counted
    fun getItemDataCount(): Int {
        // For example, three chapters plus the add entry with hasExtraItem true gives 3, and a
        // list holding only a loading entry gives 0.
        return if (items.size == 1 && (getItemViewType(0) == 2 || getItemViewType(0) == 3)) 0
        else items.size - if (hasExtraItem) 1 else 0
    }

    fun setEditMode(editMode: Boolean) {
        this.editMode = editMode
        // The add entry moves only when hasMoreData is false: entering edit mode removes it if it
        // is the last item, and leaving appends one without checking whether one is already there.
        if (!hasMoreData) {
            if (editMode) {
                // last() throws on an empty list, so this branch requires at least one entry.
                val lastItem = items.last()
                if (lastItem is ListItem.EmptyItem) {
                    items.removeAt(items.size - 1)
                    // After removeAt, items.size equals the removed index; removing index 4 of 5
                    // notifies position 4.
                    notifyItemRemoved(items.size)
                }
            } else {
                // Leaving edit mode puts the add entry back as an inserted row.
                items.add(ListItem.EmptyItem)
                notifyItemInserted(items.size - 1)
            }
        }
        // Every row gets the payload, so the payload overload of onBindViewHolder refreshes only
        // selection markers instead of doing a full rebind.
        notifyItemRangeChanged(0, items.size, PAYLOAD_EDIT_MODE)
    }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int {
        // getOrNull makes an out-of-range position map to the loading type 2 instead of throwing.
        return when (val item = items.getOrNull(position)) {
            is ListItem.CollectionItem -> 0
            is ListItem.EmptyItem -> 1
            null, is ListItem.LoadingItem -> 2
            is ListItem.ActivityItem -> 3
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        when (item) {
            is ListItem.CollectionItem -> (holder as ChapterViewHolder).bind(item.chapterAndDrama, position)

            is ListItem.EmptyItem -> {
                val addViewHolder = holder as AddViewHolder
                addViewHolder.imageView.setOnClickListener(AddClickListener(addViewHolder))
            }

            is ListItem.LoadingItem -> (holder as ActivityViewHolder).bind()
            is ListItem.ActivityItem -> (holder as CardViewHolder).bind(item.imageInfo)
        }
    }

    /**
     * Any type other than 0, 1 or 3 gets an ActivityViewHolder on the loading layout; its image
     * info is fetched once here and kept for every later bind, and it is null when no ApiService
     * is registered.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            0 -> ChapterViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_collection, parent, false)
            )

            1 -> AddViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_add, parent, false))
            3 -> CardViewHolder(
                1,
                LayoutInflater.from(parent.context).inflate(R.layout.item_activity, parent, false)
            )

            else -> ActivityViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_loading, parent, false),
                ServiceLocator.get(ApiService::class.java)?.getImageInfo(1)
            )
        }
    }

    /**
     * With no payloads the base implementation forwards to the two-argument onBindViewHolder for a
     * full bind; with payloads, chapter rows update only the selection marker and only if
     * PAYLOAD_EDIT_MODE is present, while the other types rebind as in a full bind.
     */
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any?>
    ) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else {
            val item = items[position]
            when (item) {
                is ListItem.CollectionItem -> if (payloads.contains(PAYLOAD_EDIT_MODE)) (holder as ChapterViewHolder).bindPayload(
                    item.chapterAndDrama
                )

                is ListItem.EmptyItem -> (holder as AddViewHolder).imageView.setOnClickListener(
                    AddClickListener(holder)
                )

                is ListItem.LoadingItem -> (holder as ActivityViewHolder).bind()
                is ListItem.ActivityItem -> (holder as CardViewHolder).bind(item.imageInfo)
            }
        }
    }

    /**
     * Inner class, so its binds read the adapter's current editMode.
     */
    inner class ChapterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val root = itemView.findViewById<ConstraintLayout>(R.id.root)
        private val coverImage = itemView.findViewById<ImageView>(R.id.coverImage)
        @JvmField
        val coverView: AdvancedDraweeView = itemView.findViewById(R.id.coverView)
        private val progressBar = itemView.findViewById<ProgressBar>(R.id.progress)
        private val subtitleText = itemView.findViewById<TextView>(R.id.subtitleText)
        private val progressText = itemView.findViewById<TextView>(R.id.progressText)
        private val totalText = itemView.findViewById<TextView>(R.id.totalText)

        fun bind(item: ChapterAndDrama, position: Int) {
            Logger.log("CollectionListAdapter", "jdoe---bind")
            val context = itemView.context
            if (editMode) {
                coverImage.show()
                coverImage.isSelected = item.isSelected
            } else {
                coverImage.hide()
            }
            // bindingAdapterPosition is the holder's current adapter position, which can differ
            // from the position argument handed to the click listener below.
            coverView.load(
                item.drama.coverUrl,
                R.drawable.shape_media,
                "collection_list",
                bindingAdapterPosition
            )
            coverView.setCornerRadius(
                AppContextHolder.application.resources.getDimensionPixelSize(R.dimen.radius_default).toFloat()
            )
            coverView.onSetAlphaListener = ZeroAlphaListener()
            // totalChapter is the chapter total, both as the bar maximum and as the "/total" text
            // below.
            progressBar.max = item.drama.totalChapter
            // sortNo drives both the bar and the chapter text; sortNo 5 with totalChapter 20 fills
            // the bar to 5 of 20, formats the chapter string with "5" and shows "/20".
            progressBar.progress = item.chapter.sortNo
            // Both branches set visibility, so a recycled holder never keeps a previous row's
            // subtitle on screen.
            if (item.drama.subTitle.isNullOrEmpty()) {
                subtitleText.hide()
            } else {
                subtitleText.show()
                subtitleText.text = item.drama.subTitle
            }
            progressText.text = context.getString(
                R.string.valvora_w_media_chapter_simple_format,
                item.chapter.sortNo.toString()
            )
            totalText.text = "/" + item.drama.totalChapter
            // Fresh listeners on each bind carry this item and position, so clicks act on the data
            // just bound.
            root.setOnClickListener(ChapterClickListener(this@CollectionListAdapter, item, position, this, context))
            root.setOnLongClickListener(ChapterLongClickListener(this@CollectionListAdapter, item))
        }

        /**
         * Light rebind for edit-mode changes: only the marker's visibility and selected state
         * change, leaving cover, progress and listeners as they were.
         */
        fun bindPayload(item: ChapterAndDrama) {
            Logger.log("CollectionListAdapter", "jdoe---bindPayload")
            if (editMode) {
                coverImage.show()
                coverImage.isSelected = item.isSelected
            } else {
                coverImage.hide()
            }
        }

    }

    inner class AddViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView = itemView.findViewById<ImageView>(R.id.addImage)
    }

    /**
     * Footer holder for loading items; imageInfo is fixed when the holder is created.
     */
    inner class ActivityViewHolder(itemView: View, private val imageInfo: ImageInfo?) :
        RecyclerView.ViewHolder(itemView) {
        private val labelText = itemView.findViewById<TextView>(R.id.labelText)
        private val moreButton = itemView.findViewById<TextView>(R.id.moreButton)
        private val activityView = itemView.findViewById<ActivityView>(R.id.activityView)

        fun bind() {
            // Adjust top margin
            val layoutParams = itemView.layoutParams
            if (layoutParams is ViewGroup.MarginLayoutParams) {
                // The layout params are reassigned only when the margin differs, so a rebind with
                // the margin already at -20 dp does not request a new layout.
                val ahead = -20.dp
                if (layoutParams.topMargin != ahead) {
                    layoutParams.topMargin = ahead
                    itemView.layoutParams = layoutParams
                }
            }

            // Without image info the activity view is hidden, leaving only the label and more
            // button.
            if (imageInfo != null) {
                activityView.show()
                activityView.bindData(imageInfo.imageUrl, imageInfo.titleImageUrl)
                activityView.onItemClick = ActivityItemClickListener(this)
            } else {
                activityView.hide()
            }

            labelText.text = itemView.context.getString(R.string.valvora_w_media_collection_highlight_label)

            moreButton.setOnClickListener(MoreClickListener(this))
        }
    }

    companion object {
        /**
         * Compared by equality against the payload list in the payload bind.
         */
        private const val PAYLOAD_EDIT_MODE = "payload_edit_mode"
    }

}
