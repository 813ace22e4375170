/*
 * Mounts unlock views into a player container and tracks them weakly by onlyId. addToPlayer drops
 * the view previously under that id and clears every registered unlock view and sticky retention
 * view from the player. It then detaches the new view from any old parent, adds it at full size
 * and records it. On any exception it removes that id and clears the player again.
 */
package viewattach

import android.view.View
import android.view.ViewGroup
import com.white.light.popkon.unlock.impl.adincentive.ui.PlayerStickyRetentionView
import app.log.Logger3
import java.lang.ref.WeakReference
import java.util.LinkedHashMap

object PayWallViewRegistry {
    /** onlyId->unlockView 的弱引用 */
    @JvmField
    val unlockViews = LinkedHashMap<String, WeakReference<View>>()

    fun addToPlayer(playerView: ViewGroup, unlockView: View, onlyId: String) {
        try {
            log("Action: addToPlayer : onlyId = $onlyId")
            removeFromPlayer(onlyId)

            // 清除playerView中已登记的解锁view
            clearAllInPlayer(playerView)

            // 如果unlockView有父view，先移除
            unlockView.parent?.let {
                (it as? ViewGroup)?.removeView(unlockView)
            }

            // playerView上添加新的
            val layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            log("Action: addToPlayer success : onlyId = $onlyId ")
            // addView throws if unlockView still has a parent. The catch then undoes the
            // registration and clears the player.
            playerView.addView(unlockView, layoutParams)
            log("Action: save to unlockViews success : onlyId = $onlyId ")
            // 存到map中管理
            unlockViews[onlyId] = WeakReference(unlockView)
        } catch (ex: Exception) {
            // 兜底清理
            log("Action: addToPlayer Exception : onlyId = $onlyId ")
            removeFromPlayer(onlyId)
            clearAllInPlayer(playerView)
        }
    }

    /**
     * 遍历移除 playerView 中已登记的解锁view 以及 PlayerStickyRetentionView
     */
    fun clearAllInPlayer(playerView: ViewGroup) {
        log("Action: clearAllUnlockViewsInPlayer")
        // Walks backwards so that removing a child does not shift the indices still to visit. With
        // 3 children, the loop checks 2, 1 and then 0.
        for (i in playerView.childCount - 1 downTo 0) {
            playerView.getChildAt(i)?.let { child ->
                val isUnlockView = unlockViews.values.any { it.get() == child }
                val isStickyView = child is PlayerStickyRetentionView
                if (isUnlockView || isStickyView) {
                    playerView.removeView(child)
                }
            }
        }
    }

    fun removeFromPlayer(onlyId: String) {
        log("Action: removeFromPlayer try removeFromPlayer : onlyId =$onlyId")
        // An unknown id or a collected view gives null. In that case only the map entry is
        // dropped.
        val existedView = unlockViews[onlyId]?.get()
        // 移除后再移除map中的ref
        if (null != existedView) {
            val parentView = (existedView.parent as? ViewGroup)
            parentView?.removeView(existedView)
        }
        log("Action: removeFromPlayer success : onlyId =$onlyId")
        unlockViews.remove(onlyId)
    }

    fun log(text: String) {
        Logger3.d("ViewAttachManager", 12, text, false)
    }
}
