package app.network

/**
 * Global mutable map with no locking; callers on several threads must coordinate.
 */
object HeaderStore {
    // Callers keep their API services here, keyed by base URL and interface name.
    @JvmField val headers = LinkedHashMap<String, Any>()
}
