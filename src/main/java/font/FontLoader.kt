/*
 * Loads a font resource. Any exception, such as an unknown resource id, gives null instead of
 * being thrown.
 */
package font

import android.content.Context
import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat

/** Loads a font resource (res/font), null when it can't be loaded. */
object FontLoader {
    @JvmStatic
    fun load(context: Context, fontRes: Int): Typeface? =
        try {
            ResourcesCompat.getFont(context, fontRes)
        } catch (e: Exception) {
            null
        }
}
