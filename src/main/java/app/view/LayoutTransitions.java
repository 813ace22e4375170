/*
 * Provides shared match-parent layout params with zero margins, and a check for layout-change
 * animations running anywhere in a view tree.
 */
package app.view;

import android.animation.LayoutTransition;
import android.view.View;
import android.view.ViewGroup;

public final class LayoutTransitions {
    public static final ViewGroup.MarginLayoutParams zeroMargins;

    static {
        // A value of -1 is MATCH_PARENT for both width and height.
        zeroMargins = new ViewGroup.MarginLayoutParams(-1, -1);
        LayoutTransitions.zeroMargins.setMargins(0, 0, 0, 0);
    }

    /**
     * Searches depth-first: a ViewGroup whose own LayoutTransition is changing layout returns true
     * at once, and otherwise each child is searched in order; a view that is not a group returns
     * false.
     */
    public static boolean hasChangingLayout(View view) {
        if(view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup)view;
            LayoutTransition layoutTransition = viewGroup.getLayoutTransition();
            if(layoutTransition != null && layoutTransition.isChangingLayout()) {
                return true;
            }
            int childCount = viewGroup.getChildCount();
            for(int i = 0; i < childCount; ++i) {
                if(LayoutTransitions.hasChangingLayout(viewGroup.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
