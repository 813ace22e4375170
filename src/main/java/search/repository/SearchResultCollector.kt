/*
 * Loads one page of drama search results for a query and cursor and streams them as RequestResult
 * values. collect emits LOADING, ensures app initialization, requests ten items from the shared
 * SearchApi, and then emits SUCCESS or ERROR; cancellation emits nothing further. On a non-empty
 * page each drama joins its category names and builds highlights, and the result carries a cursor
 * for the next page.
 */
package search.repository

import app.log.Logger3 as Logger
import com.white.light.valvora.search.entity.net.DramaEntity
import startup.AppInitializer
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.FlowCollector

class SearchResultCollector(private val query: String, private val cursor: String) {
    suspend fun collect(collector: FlowCollector<RequestResult<DramaEntity>>) {
        try {
            collector.emit(RequestResult(RequestStatus.LOADING, emptyList(), "", query))
            val api = SearchApiHolder.service
            AppInitializer.instance.ensureInitialized()
            // Language is fixed to en and the cursor is sent as given.
            val response = api.value.list(cursor, 10, "en", query)
            if (!response.isSuccess) {
                Logger.log("search", "search api error, code=${response.code}, msg=${response.message}")
                collector.emit(RequestResult(RequestStatus.ERROR, emptyList(), "", query))
                return
            }

            val data = response.data
            val searchList = data?.dramaList
            // A cursor is only passed on when another page exists.
            val nextCursor = if (data?.hasNext == true && !data.cursor.isNullOrEmpty()) {
                // For example, hasNext true with cursor "abc" yields "abc", but hasNext true with
                // an empty cursor yields null, so no next page is reported.
                data.cursor
            } else {
                null
            }
            // Only logged; the emitted hasNext is derived from nextCursor instead.
            val hasNext = data?.hasNext
            Logger.log("search", "load success, cursor=$cursor, hasNext=$hasNext, resultSize=${searchList?.size}")
            // Empty outcomes keep the default cursor "" and hasNext false, which ends paging for
            // this query.
            if (data == null) {
                Logger.log("search", "search api success but data is null, code=${response.code}, msg=${response.message}")
                collector.emit(RequestResult(RequestStatus.SUCCESS, emptyList(), "", query))
                return
            }
            if (searchList.isNullOrEmpty()) {
                Logger.log("search", "search api success but search list is null or empty, data=$data, searchList=$searchList")
                collector.emit(RequestResult(RequestStatus.SUCCESS, emptyList(), "", query))
                return
            }
            data.dramaList.forEach {
                it.joinCategoryNames()
                it.buildHighlights()
            }
            // nextCursor fills the cursor field, and hasNext says whether it names another page.
            collector.emit(RequestResult(RequestStatus.SUCCESS, data.dramaList, "", query, nextCursor, nextCursor != null))
        } catch (cancel: CancellationException) {
            // Cancellation ends the search quietly without emitting a result.
            Logger.log("search", "associate search canceled for query: $query")
        } catch (e: Throwable) {
            Logger.log("search", "load exception: ${e.message}")
            // Failures in the request or in the per-drama transforms both end here as ERROR with
            // message Exception.
            collector.emit(RequestResult(RequestStatus.ERROR, emptyList(), "Exception", query))
        }
    }
}
