package app.network

/**
 * Global mutable map with no locking; callers on several threads must coordinate.
 */
val headers = mutableMapOf<String, String>()
