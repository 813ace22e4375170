/*
 * Asks the supplier again on every read of store and casts the answer to String, so the supplier
 * must return a String whenever store is read.
 */
package app.payment

/**
 * Which store a flow's orders are for: the supplier answers the store key the order names
 * ("PLAY_STORE" for Google Play, the chosen method's key for a web checkout).
 */
class PackStateStore(private val storeKey: () -> Any?) {
    val store: String get() = storeKey() as String
}
