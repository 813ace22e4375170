/*
 * Animator listener for a BottomAppBar. On start it first passes the event to the bar's t0
 * listener. Then, when the bar's y() returns a FloatingActionButton, it sets that button's
 * translationX to BottomAppBar.t(bar); any other view, or null, is left alone.
 */
package app.ui.bottombar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class BottomBarTranslateListener extends AnimatorListenerAdapter {
    public final BottomAppBar bar;

    public BottomBarTranslateListener(BottomAppBar bar) {
        this.bar = bar;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        BottomAppBar bar = this.bar;
        bar.t0.onAnimationStart(animation);
        View view = bar.y();
        FloatingActionButton fab = view instanceof FloatingActionButton ? (FloatingActionButton) view : null;
        if (fab != null) {
            fab.setTranslationX(BottomAppBar.t(bar));
        }
    }
}
