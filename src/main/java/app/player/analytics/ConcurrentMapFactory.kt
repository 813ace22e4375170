/*
 * Ignores its String argument and returns a new, empty ConcurrentHashMap on each call.
 */
package app.player.analytics

import java.util.concurrent.ConcurrentHashMap

class ConcurrentMapFactory : (String) -> ConcurrentHashMap<Any, Any> {
    override fun invoke(it: String) = ConcurrentHashMap<Any, Any>()
}
