/*
 * Builds a callback that, given an adapter position, reports a show_video exposure for a
 * collection item, skipping other item types and positions outside the list.
 */
package app.collection.presenter

import android.view.View
import app.listitem.ListItem
import locator.ServiceLocator
import app.log.Logger3 as Logger
import app.paywall.ads.AdSdkBridge
import com.white.light.popkon.history.collection.CollectionListFragment

/**
 * 收藏页曝光上报
 *
 * 对指定位置的收藏剧集上报 "show_video" 曝光事件，rank 从 1 开始
 */
internal fun exposureTracker(fragment: CollectionListFragment): (Int, View) -> Unit = { position: Int, view: View ->
    // 获取对应位置的数据项
    val item = fragment.adapter?.items?.getOrNull(position)
    val collectionItem :ListItem.CollectionItem? = item as? ListItem.CollectionItem

    collectionItem?.let {
        val dramaId = collectionItem?.chapterAndDrama?.drama?.dramaId
        // 上报曝光事件
        Logger.d("CollectionListFragment", "zhangsan---exposure---$dramaId---position: ${position + 1}")

        // Rank is 1-based, so position 0 is reported as rank 1; series_id comes from the drama,
        // while the chapter id is passed separately to onEvent.
        val params = HashMap<String, Any?>().apply {
            put("series_id", collectionItem.chapterAndDrama.drama.dramaId)
            put("tab_name", "my_list")
            put("module_name", "user_added")
            put("rank", position + 1)
        }
        // No event is sent when the locator returns no AdSdkBridge.
        ServiceLocator.get(AdSdkBridge::class.java)?.onEvent( "show_video",collectionItem.chapterAndDrama.chapter.chapterId, params)
    }
}
