package draw

import color.curves.ColorSpaces

internal object PackedColors {
    /**
     * This is zero in every channel of the sRGB ARGB layout.
     */
    val TRANSPARENT: Long = 0L shl 32

    private val ZERO = PackedColorBuilder.pack(0f, 0f, 0f, 0f, ColorSpaces.Srgb)

    /**
     * Unpacks the first component from a packed color
     */
    fun unpackFirst(value: Long): Float {
        // Zero low 6 bits mean the sRGB layout, with ARGB in the upper 32 bits. Otherwise those
        // bits hold spaceId. The first component is alpha: 8 bits over 255, or 10 bits at 6..15
        // over 1023.
        return if ((value and 63L) == 0L) {
            ((value ushr 56) and 0xffL).toFloat() / 255.0f
        } else {
            ((value ushr 6) and 1023L).toFloat() / 1023.0f
        }
    }

    /**
     * Unpacks the second component from a packed color
     */
    fun unpackSecond(value: Long): Float {
        // The second component is blue: bits 32..39, or the half float at 16..31.
        return if ((value and 63L) == 0L) {
            ((value ushr 32) and 0xffL).toFloat() / 255.0f
        } else {
            halfToFloat(((value ushr 16) and 0xffffL).toShort())
        }
    }

    /**
     * Unpacks the third component from a packed color
     */
    fun unpackThird(value: Long): Float {
        // The third component is green: bits 40..47, or the half float at 32..47.
        return if ((value and 63L) == 0L) {
            ((value ushr 40) and 0xffL).toFloat() / 255.0f
        } else {
            halfToFloat(((value ushr 32) and 0xffffL).toShort())
        }
    }

    /**
     * Unpacks the fourth component from a packed color
     */
    fun unpackFourth(value: Long): Float {
        // The fourth component is red: bits 48..55, or the half float at 48..63.
        return if ((value and 63L) == 0L) {
            ((value ushr 48) and 0xffL).toFloat() / 255.0f
        } else {
            halfToFloat(((value ushr 48) and 0xffffL).toShort())
        }
    }

    /**
     * Converts a 16-bit half float to a Float
     */
    private fun halfToFloat(half: Short): Float {
        val bits = half.toInt()
        val sign = bits and 0x8000
        // Masking with 0xffff removes the sign extension left by Short.toInt().
        var exponent = (bits and 0xffff) ushr 10 and 0x1f
        val significand = bits and 0x3ff
        var outSignificand = 0
        if (exponent == 0) {
            if (significand != 0) {
                // Denormal value, resolved through a float subtraction
                val result = Float.fromBits(significand + 0x3f000000) - HalfConstants.HALF
                return if (sign == 0) result else -result
            }
        } else {
            outSignificand = significand shl 13
            if (exponent == 0x1f) {
                // The all-ones half exponent (infinity or NaN) maps to the all-ones float
                // exponent, and NaN gets the quiet bit.
                exponent = 0xff
                if (outSignificand != 0) {
                    outSignificand = outSignificand or 0x400000
                }
            } else {
                // This moves the exponent bias from 15 to 127. For example, half 1.0 has exponent
                // 15, which becomes 127.
                exponent += 112
            }
        }
        // The sign moves from bit 15 to bit 31, and the 10-bit significand was widened to 23 bits
        // by shl 13.
        return Float.fromBits(exponent shl 23 or (sign shl 16) or outSignificand)
    }
}
