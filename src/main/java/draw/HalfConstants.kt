package draw

/**
 * Used by halfToFloat to turn a denormal significand into its value by subtraction.
 */
internal object HalfConstants {
    // 0.5f, used when converting denormal half floats
    val HALF = Float.fromBits(0x3f000000)
}
