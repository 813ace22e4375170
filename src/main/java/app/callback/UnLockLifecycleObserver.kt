/*
 * Receives lifecycle events without acting on any of them, so registering it changes no state.
 */
package app.callback

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class UnLockLifecycleObserver :
    LifecycleEventObserver {
    @Override
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // 不处理任何生命周期事件
        event.ordinal
    }
}
