/*
 * Presenter that holds a DiscoverView between attachView and detachView and feeds it paging data
 * from a new FeedRepository. Navigation is passed to whichever AdSdkBridge the ServiceLocator
 * returns.
 */
package ui.discover

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.white.light.valvora.discover.data.FeedRepository
import com.white.light.valvora.discover.data.PrefetchConfig
import app.paywall.ads.AdSdkBridge
import app.log.Logger3 as Logger
import locator.ServiceLocator

class DiscoverPresenterImpl() : DiscoverPresenter {
    var view: DiscoverView? = null

    override fun attachView(view: DiscoverView) {
        this.view = view
    }

    override fun navigateToDetail(
        activity: FragmentActivity,
        dramaId: String,
        name: String,
        module: String,
        position: Int,
        coverView: View
    ) {
        // Does nothing when no AdSdkBridge is registered; the log line below runs either way.
        ServiceLocator.getService(AdSdkBridge::class.java)?.showAdBanner(activity, dramaId,name, module ,position, coverView)
        Logger.d("DiscoverPresenter", 12, "navigateToDetailWithAnim", false)
    }

    override fun loadFeed() {
        // Does nothing while no view is attached.
        view?.let { v ->
            val config = PrefetchConfig(4, 4)
            // The config reaches the view before the flows do. Its pagingPrefetchDistance, 4 here,
            // is also passed to pagingFeed together with 20.
            v.applyPrefetchConfig(config)
            val productionInitializer = FeedRepository()
            val sharedFlow = productionInitializer.pagingFeed(20, config.pagingPrefetchDistance)
            v.bindViewData(sharedFlow)
            v.bindModulesInOrder(productionInitializer.modulesInOrder)
        }
    }

    override fun detachView() {
        view = null
    }

    override fun destroy() {
    }
}
