package ui.discover

import Va.f_2
import W0.p0_2
import com.white.light.popkon.discover.data.Feed
import com.white.light.popkon.discover.data.FeedItem
import com.white.light.popkon.discover.data.PrefetchConfig
import com.white.light.popkon.skeleton.MvpView

/**
 * View side of the discover screen; receives the feed flow, prefetch settings and module order.
 */
interface DiscoverView : MvpView {
    fun bindViewData(flow: f_2<p0_2<FeedItem>>)
    fun applyPrefetchConfig(config: PrefetchConfig)
    fun bindModulesInOrder(orderFlow64: f_2<List<Feed>>)
}
