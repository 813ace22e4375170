/*
 * Holds one process-wide mutable list that accepts entries of any type.
 */
package app.network

object RequestRegistry {
    val entries: ArrayList<Any> = ArrayList()
}
