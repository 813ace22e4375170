package app.collection.presenter

import androidx.lifecycle.lifecycleScope
import com.white.light.popkon.history.collection.CollectionListFragment
import kotlinx.coroutines.launch

/**
 * 收藏页刷新动作
 *
 * 释放编辑模式控制器，并在视图生命周期作用域内启动刷新协程
 */
internal fun setAdapterRefreshAction(fragment: CollectionListFragment): () -> Unit = {
    fragment.editModeController?.release()
    fragment.viewLifecycleOwner.lifecycleScope.launch(block = setAdapterCoroutine(fragment))
}
