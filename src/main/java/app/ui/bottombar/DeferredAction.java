/*
 * Runnable whose kind selects the action on its target. Kind 0 casts the target to a View and
 * requests a layout pass. Any other kind casts the target to a Context and passes it to i1_2.c, so
 * a target of the wrong type throws ClassCastException.
 */
package app.ui.bottombar;

import android.content.Context;
import android.view.View;

import com.applovin.impl.i1_2;
import com.google.android.material.bottomappbar.BottomAppBar;

public final class DeferredAction implements Runnable {
    public final int kind;
    public final Object target;

    public DeferredAction(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0:
                View view = (View) target;
                int mode = BottomAppBar.FAB_ALIGNMENT_MODE_CENTER;
                view.requestLayout();
                break;
            default:
                i1_2.c((Context) target);
                break;
        }
    }
}
