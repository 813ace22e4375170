/*
 * Replaces only the alpha byte; an alpha outside 0..255 throws IllegalArgumentException.
 */
package color

import androidx.core.graphics.ColorUtils

object ColorHelper {
    /** [color] with its alpha set to [alpha] (0..255). */
    fun withAlpha(color: Int, alpha: Int): Int = ColorUtils.setAlphaComponent(color, alpha)
}
