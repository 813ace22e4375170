/*
 * Animator listener that runs only when the animation ends normally. It replaces the bar's menu
 * with the resource in m0, then calls G with the stored menu view, offset and visibility, and with
 * whether m0 is nonzero.
 */
package app.ui.bottombar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import androidx.appcompat.widget.ActionMenuView;

import com.google.android.material.bottomappbar.BottomAppBar;

public final class MenuReplaceListener extends AnimatorListenerAdapter {
    public final BottomAppBar bar;
    public boolean cancelled;
    public final ActionMenuView menuView;
    public final int offset;
    public final boolean visible;

    public MenuReplaceListener(BottomAppBar bar, ActionMenuView menuView, int offset, boolean visible) {
        this.bar = bar;
        this.menuView = menuView;
        this.offset = offset;
        this.visible = visible;
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
        // onAnimationEnd still runs after a cancel, so this flag is what stops the menu from being
        // replaced.
        cancelled = true;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        if (!cancelled) {
            BottomAppBar bar = this.bar;
            boolean hasMenu = bar.m0 != 0;
            bar.replaceMenu(bar.m0);
            bar.G(menuView, offset, visible, hasMenu);
        }
    }
}
