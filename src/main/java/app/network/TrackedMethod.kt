package app.network

/**
 * Marker annotation for methods, kept for reading at runtime.
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class TrackedMethod
