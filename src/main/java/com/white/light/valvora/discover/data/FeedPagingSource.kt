/*
 * Loads feed pages for the Paging library, keyed by a string cursor. Each load calls
 * FeedApi.loadHomeData under a 35-second timeout and reads the first module of type 1 as the page.
 * Refresh loads also pass all modules to onModulesLoaded. The top-level mCurrentCursor keeps the
 * last next cursor, so a new source instance given no key resumes where the previous one stopped.
 */
package com.white.light.valvora.discover.data

import androidx.paging.PagingState
import androidx.paging.PagingSource
import androidx.paging.PagingSource.LoadParams
import androidx.paging.PagingSource.LoadResult
import app.log.Logger3 as AppLogger
import kotlinx.coroutines.withTimeoutOrNull

// Cursor of the next page, shared across paging source instances
private var mCurrentCursor: String? = ""

class FeedPagingSource(
    private val onModulesLoaded: ((List<Feed>) -> Unit)? = null
) : PagingSource<String, FeedItem>() {

    /**
     * A null refresh key means refreshes reach load with no key, so they continue from
     * mCurrentCursor.
     */
    override fun getRefreshKey(state: PagingState<String, FeedItem>): String? = null

    override suspend fun load(params: LoadParams<String>): LoadResult<String, FeedItem> {
        return try {
            // If the shared cursor is null because the last page ended the feed, an empty cursor
            // is sent.
            val cursor = params.key ?: mCurrentCursor ?: ""
            // On timeout the response is null, which fails the success check and yields
            // LoadResult.Error.
            val response = withTimeoutOrNull(35_000L) {
                FeedApi.loadHomeData(
                    cursor = cursor,
                    pageSize = params.loadSize,
                    moduleType = 1,
                    refreshType = if (params is LoadParams.Append) 1 else 2
                )
            }
            if (response?.isSuccess == true) {
                val data = response.data
                val feedList = data?.modules?.firstOrNull { it.type == 1 }?.dramas
                val moduleFeed = data?.modules?.firstOrNull { it.type == 1 }
                if (params is LoadParams.Refresh) {
                    // Only refresh loads publish modules; an empty module list leaves the last
                    // published list in place.
                    data?.modules?.takeIf { it.isNotEmpty() }?.let { modules ->
                        onModulesLoaded?.invoke(modules)
                    }
                }
                AppLogger.d("FeedPagingSource", "load success, cursor=$cursor, hasNext=${moduleFeed?.hasNext}, feedSize=${feedList?.size}")
                if (data == null) {
                    AppLogger.e("FeedPagingSource", "feed api success but data is null, code=${response.code}, msg=${response.message}")
                } else if (feedList.isNullOrEmpty()) {
                    AppLogger.e("FeedPagingSource", "feed api success but feed list is null or empty, data=$data, feed=$feedList")
                }
                // For example, hasNext true with cursor "abc" gives next key "abc". hasNext false
                // or an empty cursor gives null, which stops appends and is also stored in
                // mCurrentCursor.
                val nextCursor = moduleFeed?.let { feed ->
                    if (feed.hasNext && feed.cursor.isNotEmpty()) feed.cursor else null
                }
                mCurrentCursor = nextCursor
                LoadResult.Page(
                    data = feedList ?: emptyList(),
                    prevKey = null,
                    nextKey = nextCursor
                )
            } else {
                AppLogger.e("FeedPagingSource", "feed api error, code=${response?.code}, msg=${response?.message}")
                LoadResult.Error(IllegalStateException("feed api error, code=${response?.code}, msg=${response?.message}"))
            }
        } catch (t: Throwable) {
            AppLogger.e("FeedPagingSource", "load exception: ${t.message}")
            LoadResult.Error(t)
        }
    }
}
