/*
 * Returns the refresh block: a child coroutine requests activity data without being awaited, while
 * reset clears the cursor before loadData so page one is fetched.
 */
package app.collection.presenter

import com.white.light.popkon.history.collection.CollectionListFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 收藏页刷新协程
 *
 * 在子协程中请求活动数据，同时重置分页并重新加载收藏列表
 */
internal fun setAdapterCoroutine(fragment: CollectionListFragment): suspend CoroutineScope.() -> Unit = {
            launch {
                fragment.requestActivityData()
            }
(fragment.presenter as CollectionPresenter).reset()
    (fragment.presenter as CollectionPresenter).loadData()
}
