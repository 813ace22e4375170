/*
 * Adapts a flow listener to ToastOrHolderFunction. Only a FlowState.Completed passes its
 * resultCode on, other states are ignored, and a value that is not a FlowState throws
 * ClassCastException.
 */
package events.adapter

import app.paywall.handlers.ToastOrHolderFunction
import flow.node.FlowState

class EventInvokeFunction(val callback: ToastOrHolderFunction) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (val bridge = value as FlowState) {
            is FlowState.Completed -> this.callback.invoke(bridge.resultCode)
            is FlowState.NodeTerminated -> {}
            is FlowState.NodeCompleted -> {}
            is FlowState.NodeBlocked -> {}
            is FlowState.Stop -> {}
        }
    }
}
