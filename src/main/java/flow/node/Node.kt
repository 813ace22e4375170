package flow.node

import paywall2.NodeHolder

abstract class Node<T>(val nodeName: String) {
    /**
     * The timestamp suffix makes two nodes with the same name get different keys, unless created
     * in the same millisecond.
     */
    val key: String = "${nodeName}_${System.currentTimeMillis()}"
    var state: NodeState = NodeState.READY
    val dependents = ArrayList<Node<T>>()

    internal var parent: NodeHolder? = null
    private lateinit var processContext: ProcessContext<T>
    internal lateinit var navigator: Navigator<T>
    internal var engine: NodeEngine<T>? = null
    internal var pendingCount: Int = 0
    internal var listener: ((Any?) -> Unit)? = null

    abstract fun execute()
    /**
     * Throws if called before attach sets the context.
     */
    fun getProcessContext(): ProcessContext<T> = processContext

    fun attach(context: ProcessContext<T>, navigator: Navigator<T>) {
        processContext = context
        this.navigator = navigator


        // Dependents get their own engine that shares this node's context.
        if (dependents.isNotEmpty()) {
            // Dependents run on a separate cursor, so they never advance the parent engine.
            val subEngine = NodeEngine(context)
            engine = subEngine
            val subNavigator = Navigator(subEngine)
            for (dep in dependents) {
                dep.attach(context, subNavigator)
                subEngine.addNode(dep)
            }
        }
    }

    /** [node] runs on this node's own sub engine, after this node; it knows this node as its parent. */
    fun addDependent(node: Node<T>) {
        node.parent = NodeHolder(this)
        dependents.add(node)
    }

    fun setListener(listener: (Any?) -> Unit) {
        this.listener = listener
    }

    /** The dependents become ready again and their engine starts over from the first; [onReset] then runs. */
    fun resetDependencies(onReset: () -> Unit) {
        dependents.forEach { it.state = NodeState.READY }
        pendingCount = 0
        engine?.cursor = 0
        onReset()
    }

    fun block() {
        state = NodeState.BLOCKED
        processContext.globalCallback(FlowState.NodeBlocked(nodeName))
    }

    fun complete(data: Any?) {
        state = NodeState.COMPLETED
        processContext.globalCallback(FlowState.NodeCompleted(nodeName, data))

        listener?.invoke(data)
        // Advances whichever engine this node was attached to, which is the sub engine for
        // dependents.
        val engine = navigator.engine
        engine.apply {
            ++cursor
            runNext()
        }
    }
}
