/*
 * Keeps one detach watcher per onlyId. watch attaches a DetachCallbackListener to the view and
 * records it, and unwatch drops the record and detaches the listener from the view. Because the
 * listener unwatches after firing, each registration fires at most once.
 */
package viewattach

import android.view.View
import android.view.ViewGroup
import app.log.Logger3
import logutil.LogBuilder
import java.lang.ref.WeakReference
import java.util.LinkedHashMap

/** 按 onlyId 监听 view 的 detach 事件 */
object PayWallTimerRegistry {
    /** onlyId->ViewWatcher */
    @JvmField
    val watchers = LinkedHashMap<String, ViewWatcher>()

    fun watch(onlyId: String, view: ViewGroup, onDetached: () -> Unit) {
        LogBuilder.appendAndLog(StringBuilder("Action: watch : onlyId = "), onlyId, "ViewDetachWatcher", false, 12)
        // 幂等：先取消，需要清除listener再添加，才能保证添加不重复
        unwatch(onlyId)
        val listener = DetachCallbackListener(onlyId, onDetached)
        view.addOnAttachStateChangeListener(listener)
        // The view is held only weakly, so this map does not keep a detached view alive. The
        // callback and listener are held strongly until unwatch.
        watchers[onlyId] = ViewWatcher(WeakReference(view), listener, onDetached)
    }

    fun unwatch(onlyId: String) {
        Logger3.d("ViewDetachWatcher", 12, "Action: unwatch remove: onlyId = $onlyId", false)
        val watcher = watchers.remove(onlyId)
        // 移除监听
        if (null != watcher && watcher.view.get() != null) {
            watcher.view.get()?.removeOnAttachStateChangeListener(watcher.listener)
        }
    }

    /**
     * onlyId 对应 view 监听状态
     */
    data class ViewWatcher(
        val view: WeakReference<View>,
        val listener: DetachCallbackListener,
        /** view detach 时的回调 */
        val onDetached: () -> Unit,
    )
}
