/*
 * Receives a Boolean, writes it to the store adapter's autoRenew, then redraws only the row at
 * itemCount - 1.
 */
package app.paywall.handlers

import com.white.light.valvora.paywall.ui.ValvoraStoreActivity

/** 更新开关状态并刷新末尾一项。 */
internal class BooleanUpdateHandler(private val act: ValvoraStoreActivity) : Function1<Boolean, Unit> {
    override fun invoke(p0: Boolean) {
        val adapter = act.adapter
        adapter.autoRenew = p0
        adapter.notifyItemChanged(adapter.itemCount - 1)
    }
}
