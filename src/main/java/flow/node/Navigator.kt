/*
 * Holds the engine whose cursor a completing node moves forward.
 */
package flow.node

class Navigator<T>(val engine: NodeEngine<T>)
