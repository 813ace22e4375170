/*
 * Builds the paged feed flow and exposes the module list that refresh loads publish. Each paging
 * source writes its modules into _modulesInOrder through the callback, so modulesInOrder holds the
 * latest refresh's list.
 */
package com.white.light.valvora.discover.data

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class FeedRepository {
    private val _modulesInOrder = MutableStateFlow<List<Feed>>(emptyList())
    val modulesInOrder: StateFlow<List<Feed>> = _modulesInOrder.asStateFlow()

    fun pagingFeed(pageSize: Int, prefetchDistance: Int): Flow<PagingData<FeedItem>> {
        val config = PagingConfig(
            pageSize = pageSize,
            prefetchDistance = prefetchDistance,
            initialLoadSize = pageSize
        )
        // The factory runs again on each invalidation, and every new source writes to the same
        // state flow.
        return Pager(config) {
            FeedPagingSource(
                onModulesLoaded = { list ->
                    _modulesInOrder.value = list
                }
            )
        }.flow
    }
}
