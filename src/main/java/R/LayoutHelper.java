/*
 * Holds two static pass-throughs: one places a RenderNode at the origin, and the other saves
 * styleable attribute data on a CoordinatorLayout.
 */
package R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.RenderNode;
import android.util.AttributeSet;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public final class LayoutHelper {
    public static void setRenderNodePosition(RenderNode renderNode, int width, int height) {
        // Bounds start at 0,0, so width 100 and height 50 give the rectangle from 0,0 to 100,50.
        renderNode.setPosition(0, 0, width, height);
    }

    public static void saveStyleableAttributes(CoordinatorLayout coordinatorLayout, Context context, int[] styleable, AttributeSet attributeSet, TypedArray typedArray) {
        coordinatorLayout.saveAttributeDataForStyleable(context, styleable, attributeSet, typedArray, 0, 2131952812);
    }
}
