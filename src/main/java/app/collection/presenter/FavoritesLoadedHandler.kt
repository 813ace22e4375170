/*
 * Turns one favorites page into list items for the view, then stores the returned cursor so the
 * next loadData call requests the following page.
 */
package app.collection.presenter

import app.listitem.ListItem
import com.white.light.valvora.service.data.FavoritePageData

internal class FavoritesLoadedHandler(
    private val presenter: CollectionPresenterImpl
) : (FavoritePageData?) -> Unit {
    override fun invoke(result: FavoritePageData?) {
        val data = result!!
        val items = ArrayList<ListItem>()
        val isFirstLoad = presenter.query.isNullOrEmpty()
        val isEmptyData = data.list.isNullOrEmpty()

        // An empty first page shows only LoadingItem; an empty later page yields no items;
        // EmptyItem follows the entries when hasMore is false.
        if (isFirstLoad && isEmptyData) {
            items.add(ListItem.LoadingItem)
        } else {
            if (!data.list.isNullOrEmpty()) {
                for (drama in data.list) {
                    items.add(ListItem.CollectionItem(drama))
                }
                if (!data.hasMore) {
                    items.add(ListItem.EmptyItem)
                }
            }
        }

        presenter.view?.showList(items, isFirstLoad, data.hasMore)
        presenter.query = data.nextCursor
    }
}
