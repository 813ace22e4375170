/*
 * Counts reports from an UnlockTask's dependents. When the last one arrives, it acts on the
 * dependency's parent by the reported value: 1 opens the unlock view, and 0 removes the paywall
 * and completes the parent.
 */
package flow.node

import paywall2.UnlockTask

internal class DependencyCallback(val node: UnlockTask, val dependency: Node<*>) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        node.pendingCount++
        // Acts only once every dependent node has reported back.
        if (node.pendingCount == node.dependents.size) {
            dependency.parent?.let { holder ->
                val parentNode = holder.value as UnlockTask
                // Any value other than 0 or 1, or one that is not an Int, does nothing here, but
                // the count has already gone up.
                when(p1 as? Int) {
                    1 -> parentNode.openUnLockView()
                    0 -> {
                        parentNode.removePayWallView()
                        parentNode.unlockView = null
                        parentNode.complete(true)
                    }
                }
            }
        }
    }
}
