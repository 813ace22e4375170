/*
 * A window-insets listener for a navigation rail that turns system insets into relative padding.
 * For each of top, bottom and start, the rail's Boolean field g, h or i decides whether the inset
 * is added when that field is set. When the field is null, the view's fitsSystemWindows flag
 * decides instead. The initial padding snapshot is changed in place and applied through
 * setPaddingRelative; the end padding keeps its initial value, and the insets object is returned
 * as received.
 */
package app.ui.navigation;

import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.navigationrail.NavigationRailView;

import compat.InsetsCompat;
import compat.ViewCompatHelper;
import compat.ViewInsetsInfo;

import graphics.AdManager;

import viewutil.ClientEndpoint;

import java.util.WeakHashMap;

public final class NavigationRailInsetsListener implements ClientEndpoint.RequestStatus {
    public final NavigationRailView railView;

    public NavigationRailInsetsListener(NavigationRailView navigationRailView) {
        this.railView = navigationRailView;
    }

    @Override
    @NonNull
    public final InsetsCompat onApplyWindowInsets(View view, @NonNull InsetsCompat insetsCompat, @NonNull ClientEndpoint.WindowSnapshot initial) {
        int startInset;
        AdManager insets = insetsCompat.impl.getInsets(519);
        Boolean bool = this.railView.g;
        if (bool != null ? bool.booleanValue() : this.railView.getFitsSystemWindows()) {
            initial.top += insets.top;
        }
        Boolean bool2 = this.railView.h;
        if (bool2 != null ? bool2.booleanValue() : this.railView.getFitsSystemWindows()) {
            initial.bottom += insets.bottom;
        }
        Boolean bool3 = this.railView.i;
        if (bool3 != null ? bool3.booleanValue() : this.railView.getFitsSystemWindows()) {
            // Start means right in a right-to-left layout; for example, with insets left 0 and
            // right 24, an RTL rail's start padding grows by 24 and an LTR one's by 0.
            if (ClientEndpoint.isLayoutRtl(view)) {
                startInset = insets.right;
            } else {
                startInset = insets.left;
            }
            initial.start += startInset;
        }
        int start = initial.start;
        int top = initial.top;
        int end = initial.end;
        int bottom = initial.bottom;
        WeakHashMap<View, ViewInsetsInfo> weakHashMap = ViewCompatHelper.insetsInfoMap;
        view.setPaddingRelative(start, top, end, bottom);
        return insetsCompat;
    }
}
