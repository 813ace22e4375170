/*
 * Animator listener whose only effect is setting the bar's W field to null when the animation
 * ends. Animator also calls onAnimationEnd after a cancel, so W is cleared either way.
 */
package app.ui.bottombar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.bottomappbar.BottomAppBar;

public final class FabAnimationListener extends AnimatorListenerAdapter {
    public final BottomAppBar bar;

    public FabAnimationListener(BottomAppBar bar) {
        this.bar = bar;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        int mode = BottomAppBar.FAB_ALIGNMENT_MODE_CENTER;
        bar.W = null;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        int mode = BottomAppBar.FAB_ALIGNMENT_MODE_CENTER;
    }
}
