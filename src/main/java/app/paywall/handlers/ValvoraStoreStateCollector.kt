/*
 * Shows a toast for each string resource id emitted by the store view model's error event flow.
 */
package app.paywall.handlers

import toast.ToastUtil
import com.white.light.valvora.paywall.ui.ValvoraStoreActivity
import kotlinx.coroutines.flow.FlowCollector

class ValvoraStoreStateCollector(private val activity: ValvoraStoreActivity) {
    class StoreMessageCollector(private val activity: ValvoraStoreActivity) : FlowCollector<Int> {
        override suspend fun emit(value: Int) {
            val ctx = activity
            val msg = ctx.getString(value)
            ToastUtil.show(ctx, msg)
        }
    }
    /**
     * Suspends until the flow completes or the calling coroutine is cancelled.
     */
    suspend fun collectStoreMessages() {
        activity.viewModel.errorEventsFlow.collect(StoreMessageCollector(activity))
    }
}
