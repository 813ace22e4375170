/*
 * Maps a Class to one registered instance in a concurrent map; every getter variant routes to
 * get(Class).
 */
package locator

import java.util.concurrent.ConcurrentHashMap

/**
 * The app's one service registry: DramaApplication registers each service implementation under the
 * interface its callers look up; the callers ask for it by class.
 */
object ServiceLocator {
    private val services = ConcurrentHashMap<Class<*>, Any>()

    @JvmStatic
    fun <T : Any> register(type: Class<T>, service: T) {
        // A second registration for the same type replaces the first.
        services[type] = service
    }

    /**
     * Unregistered types give null; type.cast checks the stored instance against the key class.
     */
    @JvmStatic
    fun <T> get(type: Class<T>): T? = type.cast(services[type])

    @JvmStatic
    fun <T> getService(type: Class<T>): T? = get(type)

    @JvmStatic
    fun <T> optional(type: Class<T>): T? = get(type)

    @JvmStatic
    fun <T> require(type: Class<T>): T = get(type) ?: error("No service registered for ${type.name}")

    /**
     * Reified shortcuts: get<Foo>() equals get(Foo::class.java).
     */
    inline fun <reified T> get(): T? = get(T::class.java)

    inline fun <reified T> find(): T? = get(T::class.java)

    inline fun <reified T> getOrNull(): T? = get(T::class.java)
}
