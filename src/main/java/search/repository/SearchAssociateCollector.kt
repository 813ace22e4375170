/*
 * Fetches keyword suggestions for one query and reports them through a FlowCollector as
 * RequestResult values. collect emits LOADING first, then calls the shared SearchApi and ends with
 * one SUCCESS or ERROR result, or emits nothing more if cancelled. Every result carries the query
 * in its requestOnly field.
 */
package search.repository

import app.log.Logger3 as Logger
import com.white.light.valvora.search.entity.net.SearchAssociateEntity
import startup.AppInitializer
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.FlowCollector

class SearchAssociateCollector(private val query: String) {
    suspend fun collect(collector: FlowCollector<RequestResult<SearchAssociateEntity>>) {
        try {
            collector.emit(RequestResult(RequestStatus.LOADING, emptyList(), "", query))

            val api = SearchApiHolder.service
            // Runs before api.value, so initialization finishes before the service is first
            // created.
            AppInitializer.instance.ensureInitialized()
            val response = api.value.suggest("en", query)
            if (!response.isSuccess) {
                Logger.log("search", "search api error, code=${response.code}, msg=${response.message}")
                collector.emit(RequestResult(RequestStatus.ERROR, emptyList(), "", query))
                return
            }

            val data = response.data
            val searchList = data?.suggestions
            Logger.log("search", "load success, resultSize=${searchList?.size}")
            // Null data and an empty suggestion list both count as SUCCESS with an empty list, not
            // as ERROR.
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
            // Each suggestion builds its highlight before the list is emitted.
            data.suggestions.forEach { it.buildHighlight() }
            collector.emit(RequestResult(RequestStatus.SUCCESS, data.suggestions, "", query))
        } catch (cancel: CancellationException) {
            // Cancellation ends the search quietly without emitting a result.
            Logger.log("search", "associate search canceled for query: $query")
        } catch (e: Throwable) {
            // The cancellation catch must stay above this one, or cancellation would be reported
            // as ERROR.
            Logger.log("search", "load exception: ${e.message}")
            collector.emit(RequestResult(RequestStatus.ERROR, emptyList(), "Exception", query))
        }
    }
}
