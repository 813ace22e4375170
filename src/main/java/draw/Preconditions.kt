/*
 * Throws IllegalArgumentException; returning Nothing lets callers use it to end a branch.
 */
package draw

internal fun fail(message: String): Nothing {
    throw IllegalArgumentException(message)
}
