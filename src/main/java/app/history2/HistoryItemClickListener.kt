/*
 * Handles taps on one history row in two ways, depending on the adapter's edit mode. In edit mode
 * a tap flips the row's selection and keeps the adapter's selected id set in step. It then reports
 * the new count against the total and redraws only that row. Outside edit mode, taps that the
 * debounce rejects are dropped. Otherwise, when the drama has an id and the context is an
 * activity, the ad bridge from the service locator is asked to show a banner for that drama. In
 * every case a click event is then reported.
 */
package app.history2

import android.app.Activity
import android.content.Context
import android.view.View
import androidx.core.view.ViewCompat
import appcontext.AppContextHolder
import locator.ServiceLocator
import app.history2.model.HistoryRow.HistoryEpisodeItem
import app.log.Logger3
import app.paywall.ads.AdSdkBridge
import app.report.ReportUtil
import debounce.ClickDebounce
import com.white.light.valvora.R
import com.white.light.valvora.service.data.PlayHistory
import java.util.HashMap

class HistoryItemClickListener(
    private val adapter: HistoryListAdapter,
    private val playHistory: PlayHistory,
    private val holder: HistoryListAdapter.HistoryViewHolder,
    private val context: Context
) : View.OnClickListener {

    override fun onClick(view: View) {
        if (adapter.editMode) {
            val selected = playHistory.isSelected
            playHistory.isSelected = !selected
            // When selected was false, the row has just become selected, so its id is added. Ids
            // that do not parse as a Long are never tracked, though the row's flag still flips.
            if (!selected) {
                playHistory.resource.drama.dramaId?.toLongOrNull()?.let { adapter.selectedIds.add(it) }
            } else {
                playHistory.resource.drama.dramaId?.toLongOrNull()?.let { adapter.selectedIds.remove(it) }
            }
            adapter.onSelectionChanged(adapter.selectedIds.size, adapter.totalCount())
            // The payload string reaches the adapter's bind call, so it can tell this partial
            // update from a full rebind.
            adapter.notifyItemChanged(holder.getPosition(), "payload_edit_mode")
        } else if (!ClickDebounce.shouldInterrupt(800)) {
            var adBannerPosition = 0
            // The same module name labels both the banner request and the click report.
            var adBannerName = "play_history"
            val cover = playHistory.resource.drama.dramaId
            if (cover != null) {
                // The cover's transition name is the drama id, so a shared-element target using
                // the same name can be matched to it.
                ViewCompat.setTransitionName(holder.coverImage, playHistory.resource.drama.dramaId)
                if (context is Activity) {
                    val historyAdsSdk = ServiceLocator.get(AdSdkBridge::class.java)
                    if (historyAdsSdk != null) {
                        val title = playHistory.resource.drama.title
                        val context2: Activity = context
                        val holder2 = holder
                        val adBannerName2 = adBannerName
                        val bindingAdapterPosition = holder2.getBindingAdapterPosition()
                        // A negative binding position means the holder has no current adapter
                        // position, so the banner later receives -1 + 1 = 0.
                        if (bindingAdapterPosition < 0) {
                            adBannerPosition = -1
                        } else {
                            // Rank of the tapped row among the episode rows only
                            val items = adapter.items
                            var episodePosition = 0
                            // Only an in-range position that holds an episode row gets ranked.
                            // Header or other rows also fall back to -1.
                            if (bindingAdapterPosition < items.size && items[bindingAdapterPosition] is HistoryEpisodeItem) {
                                // Only episode rows before the tapped one are counted, so headers
                                // are skipped. For items [header, ep, header, ep], tapping index 3
                                // gives rank 1.
                                for (i in 0..<bindingAdapterPosition) {
                                    if (items[i] is HistoryEpisodeItem) {
                                        episodePosition++
                                    }
                                }
                                adBannerPosition = episodePosition
                            } else {
                                adBannerPosition = -1
                            }
                        }
                        // The position sent is one-based: the first episode row sends 1, and an
                        // unresolved position sends 0.
                        historyAdsSdk.showAdBanner(
                            context2,
                            cover,
                            title,
                            adBannerName2,
                            adBannerPosition + 1,
                            holder2.coverImage
                        )
                    }
                }
            }
            val parameters: MutableMap<String, Any?> = HashMap()
            val application = AppContextHolder.context
            // Rows labelled as today keep their raw position, and so does a list with a single
            // group; otherwise the earlier title sits above, so position 3 reports rank 2.
            val absoluteAdapterPosition: Int =
                if (playHistory.getDateLabel() == application.getString(R.string.txt_today)) {
                    holder.getAbsoluteAdapterPosition()
                } else if (adapter.groups.size == 1) {
                    holder.getAbsoluteAdapterPosition()
                } else {
                    holder.getAbsoluteAdapterPosition() - 1
                }
            Logger3.log("HistoryListAdapter", "tester---history---click---position: $absoluteAdapterPosition")
            parameters.put("tab_name", "my_list")
            parameters.put("module_name", adBannerName)
            // module_rank carries the adjusted absolute position, not the episode rank that was
            // sent to the banner.
            parameters.put("module_rank", absoluteAdapterPosition)
            parameters.put("click_to", "video")
            ReportUtil.report("click_module", parameters, 4)
        }
    }
}
