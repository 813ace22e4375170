/*
 * Holds a weak reference to the active SwipeBackLayout so that swipe-back can be turned on or off
 * from anywhere without keeping the layout alive. Calls do nothing when no layout is set or it has
 * been garbage-collected.
 */
package app.player.analytics

import com.white.light.popkon.commonui.swipebacklayout.SwipeBackLayout
import java.lang.ref.WeakReference

/**
 * 播放器页滑动返回控制器。
 *
 * 职责：
 * 1. 持有当前播放页 `SwipeBackLayout` 的弱引用；
 * 2. 动态开关滑动返回能力。
 */
object SwipeBackHelper {
    var swipeBackLayoutRef: WeakReference<SwipeBackLayout> = WeakReference(null)

    fun setSwipeEnabled(enabled: Boolean) {
        swipeBackLayoutRef.get()?.setSwipeEnable(enabled)
    }

    fun setActiveSwipeBackLayout(layout: SwipeBackLayout) {
        swipeBackLayoutRef = WeakReference(layout)
    }

    fun getActiveSwipeBackLayout(): SwipeBackLayout? = swipeBackLayoutRef.get()

    fun clearActiveSwipeBackLayout() {
        swipeBackLayoutRef = WeakReference(null)
    }
}
