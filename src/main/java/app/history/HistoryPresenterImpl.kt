/*
 * Loads history pages of 100 entries, groups them by date label and hands them to the attached
 * view. The cursor holds the next-page token: resetCursor clears it so the next loadNextPage
 * fetches the first page, and each success stores the server's next cursor.
 */
package app.history

import app.history.item.HistoryGroup
import apiclient.PackManager
import com.white.light.valvora.network.NetworkRxUtils

class HistoryPresenterImpl : HistoryPresenter {
        var view: HistoryView? = null
        var cursor: String? = null

        override fun attachView(view: HistoryView) {
            this.view = view
        }

        override fun detachView() {
            this.view = null
        }

        override fun destroy() {
        }

        override fun resetCursor() {
            this.cursor = null
        }

        override fun loadNextPage() {
            NetworkRxUtils.subscribeResult(
                NetworkRxUtils.toSafeSingle(PackManager.api().getHistory(cursor, 100)),
                { result ->
                    val pageData = result!!
                    val itemGroups = ArrayList<HistoryGroup>()
                    val pageList = pageData.list
                    if (!pageList.isNullOrEmpty()) {
                        // Groups are ordered by their newest entry, with entries newest first
                        // inside each group; a null or empty list yields no groups.
                        itemGroups.addAll(pageList.groupBy { it.getDateLabel() }
                            .map { (dateLabel, items) ->
                                HistoryGroup(ArrayList(items.sortedByDescending { it.lastWatchTime }), dateLabel)
                            }
                            .sortedByDescending { it.items.firstOrNull()?.lastWatchTime ?: 0L })
                    }

                    // The refresh flag is taken before the cursor advances, so a null or empty
                    // cursor marks a first page.
                    view?.showHistoryPage(itemGroups, this.cursor.isNullOrEmpty(), pageData.hasMore)
                    this.cursor = pageData.nextCursor
                },
                {
                    view?.showLoadError()
                }
            )
        }
    }
