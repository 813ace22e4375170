/*
 * Implements RectDrawer by drawing onto a replaceable canvas that starts as the shared
 * DefaultCanvas instance.
 */
package draw

import android.graphics.Canvas

class CanvasRectDrawer : RectDrawer {
    var canvas: Canvas = DefaultCanvas.DEFAULT_CANVAS

    override fun drawRect(left: Float, top: Float, right: Float, bottom: Float, paint: PaintHolder) {
        canvas.drawRect(left, top, right, bottom, paint.paint)
    }
}
