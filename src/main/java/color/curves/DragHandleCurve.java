/*
 * Acts as a view command or a transfer curve depending on what target holds, and only the method
 * matching target's type can be called without a ClassCastException. As a curve, it applies the
 * endpoint's forwardCurve first and then passes that result with min and max to
 * kotlin.ranges.f_2.a.
 */
package color.curves;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDragHandleView;

import viewcompat.ViewCommand;

public final class DragHandleCurve implements PlayerRenderingStartListener, ViewCommand {
    public final Object target;

    public DragHandleCurve(Object obj) {
        this.target = obj;
    }

    @Override // viewcompat.ViewCommand
    public boolean perform(View view) {
        int i = BottomSheetDragHandleView.j;
        return ((BottomSheetDragHandleView) this.target).a();
    }

    @Override // color.curves.PlayerRenderingStartListener
    public double transfer(double d) {
        ClientEndpoint clientEndpoint = (ClientEndpoint) this.target;
        return kotlin.ranges.f_2.a(clientEndpoint.forwardCurve.transfer(d), clientEndpoint.min, clientEndpoint.max);
    }
}
