/*
 * Tags classes with an integer priority, 0 unless given, that reflection can read at runtime.
 */
package app.annotation

@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
@MustBeDocumented
annotation class Prioritized(val priority: Int = 0)
