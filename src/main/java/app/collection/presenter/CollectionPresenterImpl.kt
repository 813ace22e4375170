/*
 * Fetches favorites pages of up to 100 entries and routes results to FavoritesLoadedHandler or
 * FavoritesErrorHandler, which read view and update query.
 */
package app.collection.presenter

import apiclient.PackManager
import com.white.light.valvora.network.NetworkRxUtils
import com.white.light.valvora.skeleton.MvpPresenter

/**
 * 收藏页Presenter实现
 */
class CollectionPresenterImpl : MvpPresenter<CollectionView>, CollectionPresenter {

    internal var view: CollectionView? = null
    /**
     * Paging cursor for the next request; null or empty means the first page, and
     * FavoritesLoadedHandler replaces it after each success.
     */
    internal var query: String? = null

    override fun attachView(view: CollectionView) {
        this.view = view
    }

    override fun detachView() {
        this.view = null
    }

    override fun destroy() {
    }

    override fun loadData() {
        NetworkRxUtils.subscribeResult(
            NetworkRxUtils.toSafeSingle(PackManager.api().getFavorites(query, 100)),
            FavoritesLoadedHandler(this),
            FavoritesErrorHandler(this)
        )
    }

    override fun reset() {
        query = null
    }
}
