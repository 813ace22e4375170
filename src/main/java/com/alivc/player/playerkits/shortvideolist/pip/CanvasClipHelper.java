/*
 * Clips out the given rectangle so that later drawing on the canvas skips that area.
 */
package com.alivc.player.playerkits.shortvideolist.pip;

import android.graphics.Canvas;
import android.graphics.RectF;

public final class CanvasClipHelper {
    public static void clipCanvas(Canvas canvas, RectF rect) {
        canvas.clipOutRect(rect);
    }
}
