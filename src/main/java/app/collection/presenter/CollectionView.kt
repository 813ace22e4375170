package app.collection.presenter

import app.listitem.ListItem
import com.white.light.valvora.skeleton.MvpView

/**
 * 收藏页View接口
 * Fragment实现此接口，接收Presenter回调
 */
interface CollectionView : MvpView {

    /**
     * 显示列表数据
     * @param items 数据列表
     * @param isFirstLoad 是否首次加载（true=第一页，false=加载更多）
     * @param hasMore 是否有更多数据
     */
    fun showList(items: ArrayList<ListItem>, isFirstLoad: Boolean, hasMore: Boolean)

    /**
     * 加载失败时回调
     */
    fun showError()
}
