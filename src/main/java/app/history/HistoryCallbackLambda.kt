/*
 * Dispatches a two-argument callback on its index. Index 0 takes a history adapter position, finds
 * the episode item there, works out its rank in the play history and reports a "show_video"
 * exposure event through the located reporter. Every other index treats the arguments as a fetch
 * error and an optional code, logs them and tells the paywall listener that a network error
 * occurred.
 */
package app.history

import app.paywall.ads.AdSdkBridge as EventReporter
import appcontext.AppContextHolder
import locator.ServiceLocator
import app.history2.model.HistoryRow.HistoryEpisodeItem
import app.log.Logger3 as AppLogger
import app.payment.PaymentError
import paywall3.PaywallListener
import com.white.light.valvora.R
import com.white.light.popkon.history.history.HistoryListFragment

/** Shared two-argument callback: index 0 reports a history item's exposure, any other index handles a failed activity product fetch. */
class HistoryCallbackLambda(private val target: Any, private val idx: Int) : Function2<Any?, Any?, Unit> {
    override fun invoke(first: Any?, second: Any?) {
        when (idx) {
            0 -> {
                val fragment = target as HistoryListFragment
                val rawPos = first as Int

                // An out-of-range position gives null, so nothing is reported for it.
                val item = fragment.adapter?.items?.getOrNull(rawPos)
                if (item is HistoryEpisodeItem) {
                    val history = item.value
                    // Items outside the "today" group sit one slot later unless the list has a single group.
                    val playPos = if (history.getDateLabel() != AppContextHolder.application.getString(R.string.txt_today) && fragment.adapter?.groups?.size != 1) {
                        // For example, position 5 in an older group, with two groups present, is
                        // reported as rank 4.
                        rawPos - 1
                    } else {
                        rawPos
                    }
                    AppLogger.info("HistoryListFragment", "devlog---exposure---${history.resource.drama.dramaId}---position: $playPos")
                    val params = hashMapOf<String, Any?>("series_id" to history.resource.drama.dramaId, "tab_name" to "my_list", "module_name" to "play_history", "rank" to playPos)
                    // If no reporter is registered, the event is skipped without error.
                    val reporter = ServiceLocator.get(EventReporter::class.java) as EventReporter?
                    reporter?.onEvent("show_video", history.resource.chapter.chapterId, params)
                }
            }
            else -> {
                val listener = target as PaywallListener
                val exception = first as Throwable
                val code = second as Int?
                val message = exception.message
                AppLogger.error("PaywallRepository", "fetchActivityProducts Error: code=$code,$message")
                // The listener always gets NetworkError, whatever code came back.
                listener.onError2(PaymentError.NetworkError)
            }
        }
    }
}
