/*
 * View contract for the discover screen. It receives a prefetch config, a flow of paged feed items
 * and a flow of feed module lists.
 */
package ui.discover

import androidx.paging.PagingData
import com.white.light.valvora.discover.data.Feed
import com.white.light.valvora.discover.data.FeedItem
import com.white.light.valvora.discover.data.PrefetchConfig
import com.white.light.valvora.skeleton.MvpView
import kotlinx.coroutines.flow.Flow

interface DiscoverView : MvpView {
    fun bindViewData(flow: Flow<PagingData<FeedItem>>)
    fun applyPrefetchConfig(config: PrefetchConfig)
    fun bindModulesInOrder(orderFlow64: Flow<List<Feed>>)
}
