/*
 * Wraps Kotlin's synchronized lazy; the result is cast unchecked to T when it is first made.
 */
package lazyinit

/** A value made by its initializer on the first getValue() and kept for later calls. */
class LazyValue<T>(initializer: () -> Any?) {
    private val holder = lazy {
        @Suppress("UNCHECKED_CAST")
        initializer() as T
    }

    fun getValue(): T = holder.value
}
