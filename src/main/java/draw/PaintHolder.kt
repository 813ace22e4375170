/*
 * Wraps a Paint assigned after construction; reading it before assignment throws.
 */
package draw

import android.graphics.Paint

class PaintHolder {
    lateinit var paint: Paint
}
