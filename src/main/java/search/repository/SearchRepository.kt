/*
 * Wraps each search in a cold flow. Nothing runs until the flow is collected, and each collection
 * builds a new collector, so collecting twice sends the request twice.
 */
package search.repository

import com.white.light.valvora.search.entity.net.DramaEntity
import com.white.light.valvora.search.entity.net.SearchAssociateEntity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/** The search requests as flows: LOADING, then SUCCESS or ERROR. */
class SearchRepository {
    /**
     * The query is fixed when the flow is made; every call returns a new flow.
     */
    fun collectAssociateList(query: String): Flow<RequestResult<SearchAssociateEntity>> =
        flow { SearchAssociateCollector(query).collect(this) }

    fun collectSearchResult(keyword: String, cursor: String): Flow<RequestResult<DramaEntity>> =
        flow { SearchResultCollector(keyword, cursor).collect(this) }
}
