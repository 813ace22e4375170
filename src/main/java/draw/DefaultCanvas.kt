/*
 * Provides one shared Canvas created without a backing bitmap.
 */
package draw

import android.graphics.Canvas

object DefaultCanvas {
    val DEFAULT_CANVAS = Canvas()
}
