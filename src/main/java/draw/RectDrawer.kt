/*
 * Declares drawing one rectangle from edge coordinates with a PaintHolder's paint.
 */
package draw

interface RectDrawer {
    fun drawRect(left: Float, top: Float, right: Float, bottom: Float, paint: PaintHolder)
}
