/*
 * One mutable field shared by every caller, where -1 means not read yet.
 */
package core

/** The system display density, read once by the first caller that needs it; negative until then. */
object DisplayDensity {
    @JvmField var cachedDensity: Float = -1f
}
