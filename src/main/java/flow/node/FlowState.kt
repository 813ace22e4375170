/*
 * The events a flow sends to its global callback about single nodes and about the whole flow.
 */
package flow.node

sealed class FlowState {
    data class NodeCompleted(val nodeName: String, val data: Any?) : FlowState()
    data class NodeBlocked(val nodeName: String) : FlowState()
    data class NodeTerminated(val nodeName: String, val msg: String) : FlowState()
    data class Completed(val resultCode: Int) : FlowState()
    object Stop : FlowState()
}
