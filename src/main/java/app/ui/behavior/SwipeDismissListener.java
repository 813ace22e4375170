/*
 * Dismisses a view through a SwipeDismissBehavior as an accessibility command. If the behavior's s
 * check accepts the view, the view slides one width sideways and becomes transparent. The
 * behavior's listener is then notified and true is returned. Otherwise the view is left alone and
 * false is returned.
 */
package app.ui.behavior;

import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.behavior.SwipeDismissBehavior;

import viewcompat.ViewCompatHelper;
import viewcompat.ViewInsetsInfo;

import accessibility.ViewCommand;

import java.util.WeakHashMap;

public final class SwipeDismissListener implements ViewCommand {
    public final SwipeDismissBehavior behavior;

    public SwipeDismissListener(SwipeDismissBehavior a) {
        this.behavior = a;
    }

    @Override // accessibility.ViewCommand
    public final boolean perform(@NonNull View view) {
        boolean offsetLeft = false;
        SwipeDismissBehavior swipeDismissBehavior = this.behavior;
        if (swipeDismissBehavior.s(view)) {
            WeakHashMap<View, ViewInsetsInfo> viewMap = ViewCompatHelper.viewMap;
            // Layout direction 1 is View.LAYOUT_DIRECTION_RTL.
            boolean isRtl = view.getLayoutDirection() == 1;
            int direction = swipeDismissBehavior.d;
            // d = 0 under RTL or d = 1 under LTR moves the view left; for example, d = 0 under LTR
            // shifts it right by its width.
            if ((direction == 0 && isRtl) || (direction == 1 && !isRtl)) {
                offsetLeft = true;
            }
            // Moves the view one full width off screen, hides it and tells the dismiss listener.
            view.offsetLeftAndRight(offsetLeft ? -view.getWidth() : view.getWidth());
            view.setAlpha(0.0f);
            // The listener is optional; with none set, the view is still moved and hidden.
            if (swipeDismissBehavior.listener != null) {
                swipeDismissBehavior.listener.onDismiss(view);
            }
            return true;
        }
        return false;
    }
}
