/*
 * Stores a pair of counts on the store adapter. The first becomes the top value and the second the
 * bottom value. Row 0 is then redrawn so it shows them.
 */
package app.paywall.handlers

import com.white.light.valvora.paywall.ui.ValvoraStoreActivity

internal class PairUpdateHandler(private val act: ValvoraStoreActivity) : Function1<Pair<Int, Int>, Unit> {
    override fun invoke(p0: Pair<Int, Int>) {
        val adapter = act.adapter
        adapter.topCountValue = p0.first
        adapter.bottomCountValue = p0.second
        // 仅在存在头部项时刷新第 0 项
        if (adapter.hasHeader && adapter.itemCount > 0) {
            adapter.notifyItemChanged(0)
        }
    }
}
