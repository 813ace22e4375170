/*
 * Packs four float components and a ColorModel into one Long. sRGB models give 8-bit ARGB in the
 * high 32 bits and a zero low word. Any other model is clamped to its per-channel range and stored
 * as three 16-bit half floats, a 10-bit alpha and a 6-bit spaceId. Unsupported models make fail
 * throw IllegalArgumentException.
 */
package draw

import color.curves.ColorModel

internal object PackedColorBuilder {
    fun pack(red: Float, green: Float, blue: Float, alpha: Float, colorSpace: ColorModel): Long {
        return if (colorSpace.isSrgb) {
            val argb =
                ((alpha.coerceIn(0f, 1f) * 255.0f + 0.5f).toInt() shl 24) or
                        ((red.coerceIn(0f, 1f) * 255.0f + 0.5f).toInt() shl 16) or
                        ((green.coerceIn(0f, 1f) * 255.0f + 0.5f).toInt() shl 8) or
                        ((blue.coerceIn(0f, 1f) * 255.0f + 0.5f).toInt())
            // Example: alpha 1, red 1, green 0.5, blue 0 give 0xFFFF8000, since 0.5*255+0.5 rounds
            // to 128. The Int is negative, but the sign-extension bits are shifted out, leaving
            // 0xFFFF800000000000.
            argb.toLong() shl 32
        } else {
            packNonSrgb(red, green, blue, alpha, colorSpace)
        }
    }

    private fun packNonSrgb(
        rIn: Float,
        gIn: Float,
        bIn: Float,
        aIn: Float,
        colorSpace: ColorModel
    ): Long {
        var r = rIn
        var g = gIn
        var b = bIn
        var a = aIn
        val spaceId: Int
        run {
            if ((colorSpace.meta shr 32).toInt() != 3) {
                fail("Color only works with ColorSpaces with 3 components")
            }
            spaceId = colorSpace.spaceId
            if (spaceId == -1) {
                fail("Unknown color space, please use a color space in ColorSpaces")
            }
        }
        val mr = colorSpace.min(0)
        val mg = colorSpace.min(1)
        val mb = colorSpace.min(2)
        val xr = colorSpace.max(0)
        val xg = colorSpace.max(1)
        val xb = colorSpace.max(2)
        // clamp is used instead of coerceIn because coerceIn throws when min exceeds max, while
        // clamp returns max.
        r = clamp(r, mr, xr)
        g = clamp(g, mg, xg)
        b = clamp(b, mb, xb)
        a = a.coerceIn(0f, 1f)

        fun convertHalfFloat(f: Float): Long {
            val bits = f.toRawBits()
            val sign = bits ushr 31
            var exp = (bits ushr 23) and 0xff
            val mantissa = bits and 0x7fffff
            val result: Int
            if (exp == 255) {
                result = sign shl 15 or 0x7c00 or (if (mantissa != 0) 0x200 else 0)
            } else {
                // After subtracting 112, exponents of 0x1f or more take the first branch and
                // exponents at or below 0 the subnormal branch, where below -10 only the sign
                // survives. The rest take the normal branch.
                exp -= 112
                when {
                    exp >= 0x1f -> result = sign shl 15 or (49 shl 10)
                    exp <= 0 -> {
                        result = if (exp < -10) {
                            sign shl 15
                        } else {
                            val m = mantissa or 0x800000
                            val shift = 1 - exp
                            val rounded = m shr shift
                            val round = rounded and 0x1000
                            sign shl 15 or ((if (round != 0) rounded + 0x2000 else rounded) shr 13)
                        }
                    }
                    else -> {
                        exp = exp shl 10
                        val m = mantissa shr 13
                        val round = bits and 0x1000
                        result = sign shl 15 or (if (round != 0) (exp or m) + 1 else exp or m)
                    }
                }
            }
            // toShort sign-extends when widened to Long, which is why each half is masked with
            // 0xffff before shifting below.
            return result.toShort().toLong()
        }

        val rh = convertHalfFloat(r)
        val gh = convertHalfFloat(g)
        val bh = convertHalfFloat(b)
        // Alpha is quantised to 10 bits; for example, 0.5 gives 0.5*1023+0.5 = 512.
        val ah = (a * 1023.0f + 0.5f).toInt().toLong() and 1023L

        // Infix calls group left to right, so each term is (x and 0xffff) shl n. Bits 48-63, 32-47
        // and 16-31 hold red, green and blue, bits 6-15 hold alpha, and bits 0-5 hold spaceId.
        return (rh and 0xffffL shl 48) or
                (gh and 0xffffL shl 32) or
                (bh and 0xffffL shl 16) or
                (ah shl 6) or
                (spaceId.toLong() and 63L)
    }

    /**
     * Clamps to [min, max] without requiring min <= max; NaN passes through
     */
    private fun clamp(value: Float, min: Float, max: Float): Float {
        val atLeastMin = if (value < min) min else value
        return if (atLeastMin > max) max else atLeastMin
    }
}
