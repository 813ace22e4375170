/*
 * Entry point that wraps an initializer in a LazyValue of the requested type.
 */
package lazyinit

/** Makes LazyValues; the initializer runs once, on the first read, under a lock. */
object LazyFactory {
    @JvmStatic
    fun <T> create(initializer: () -> Any?): LazyValue<T> = LazyValue(initializer)
}
