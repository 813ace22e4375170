package paywall2

import flow.node.Node

/**
 * Holds the parent node of a dependent node, which DependencyCallback acts on.
 */
class NodeHolder(val value: Node<*>)
