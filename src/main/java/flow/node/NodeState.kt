/*
 * Lists the lifecycle states of a flow node, of which only READY may run.
 */
package flow.node

/**
 * Where a node stands: only a READY node runs; BLOCKED waits, COMPLETED has moved the cursor on,
 * TERMINATED ended the flow.
 */
enum class NodeState {
    READY,
    BLOCKED,
    COMPLETED,
    TERMINATED
}
