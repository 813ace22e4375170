/*
 * Runs its nodes one at a time by index. runNext executes the node at the cursor, and that node's
 * complete moves the cursor and calls runNext again.
 */
package flow.node

class NodeEngine<T>(private val context: ProcessContext<T>) {
    private val nodes = ArrayList<Node<T>>()
    var cursor = 0
    val navigator: Navigator<T> = Navigator(this)

    fun addNode(node: Node<T>) {
        // The key joins the name with the creation time, so two same-named nodes made in the same
        // millisecond count as one.
        if (nodes.any { it.key == node.key }) return
        node.attach(context, navigator)
        nodes.add(node)
    }

    fun runNext() {
        if (cursor >= nodes.size) {
            context.globalCallback(FlowState.Stop)
            return
        }
        val current = nodes[cursor]
        // A BLOCKED or COMPLETED node at the cursor is not run, and the engine waits there.
        if (current.state == NodeState.READY) {
            current.execute()
        }
    }
}
