/*
 * Adapts a flow's final state to the callers' result-code callbacks. Each wrapper forwards only
 * the result code of a Completed state, so every other state is dropped, and the callback runs
 * once for each Completed state delivered.
 */
package callbacks

import com.alivc.player.playerkits.shortvideolist.component.VipWallResultCallback
import flow.node.FlowState
import paywall2.UnlockCallbackHandler

/** Hands an unlock flow's result code (FlowState.Completed) to the caller of startUnLock. */
class CallbackWrapper(private val callback: UnlockCallbackHandler, private val kind: Int) : (FlowState) -> Unit {
    override fun invoke(state: FlowState) {
        if (state is FlowState.Completed) callback(state.resultCode)
    }
}

/** Hands the VIP subscription wall's result code (FlowState.Completed) to the caller of startVipSubscription. */
class HostCallbackWrapper(private val callback: VipWallResultCallback, private val kind: Int) : (FlowState) -> Unit {
    override fun invoke(state: FlowState) {
        if (state is FlowState.Completed) callback(state.resultCode)
    }
}
