package app.paywall.handlers

import com.white.light.popkon.paywall.ui.ValvoraStoreActivity

internal class PairUpdateHandler(private val act: ValvoraStoreActivity) : Function1<Pair<Int, Int>, Unit> {
    override fun invoke(p0: Pair<Int, Int>) {
        val adapter = act.adapter
        // Both values are written before the refresh so the header binds a consistent pair.
        adapter.headerPrimaryValue = p0.first
        adapter.headerSecondaryValue = p0.second
        // 仅在存在头部项时刷新第 0 项
        if (adapter.hasHeader && adapter.itemCount > 0) {
            adapter.notifyItemChanged(0)
        }
    }
}
