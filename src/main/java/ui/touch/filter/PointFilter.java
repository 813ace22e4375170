package ui.touch.filter;

import viewbounds.ViewHitTest;

import android.graphics.PointF;
import android.view.View;

import filters.ViewFilter;

/**
 * Filters chain through next. Only the last filter in the chain applies its anchor and inclusive
 * flag to the hit test.
 */
public final class PointFilter implements ViewFilter {
    public boolean inclusive;
    public ViewFilter next;
    public PointF anchor;

    public final boolean accepts(View view) {
        ViewFilter nextFilter = this.next;
        // Any next filter must itself be a PointFilter, or this cast throws ClassCastException.
        return nextFilter != null ? ((PointFilter) nextFilter).accepts(view) : ViewHitTest.check(view, this.anchor, this.inclusive);
    }

    public final boolean acceptsPoint(View view) {
        ViewFilter nextFilter = this.next;
        return nextFilter != null ? ((PointFilter) nextFilter).acceptsPoint(view) : ViewHitTest.checkPoint(view, this.anchor);
    }
}
