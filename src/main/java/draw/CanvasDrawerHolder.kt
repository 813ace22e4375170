/*
 * Holds one CanvasRectDrawer created together with the holder.
 */
package draw

class CanvasDrawerHolder {
    val drawer = CanvasRectDrawer()
}
