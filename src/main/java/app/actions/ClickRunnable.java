/*
 * Runs one of several deferred actions on a stored target, chosen by an integer code fixed at
 * construction. Codes 0, 1 and 2 each pass the target to a static method of its class, and any
 * other code treats the target as a SearchView and moves focus and the soft keyboard to its view
 * j.
 */
package app.actions;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.aliyun.emas.apm.settings.SettingsController;
import com.google.android.material.search.SearchView;
import com.ironsource.P2_2;

import viewcompat.ViewCompatHelper;
import viewcompat.ViewInsetsHolder;

public final class ClickRunnable implements Runnable {
    public final int actionType;
    public final Object target;

    public ClickRunnable(Object target, int action) {
        this.actionType = action;
        this.target = target;
    }


    @Override
    public final void run() {
        // Each case casts the target to the type that matches its code, so a target of another
        // type throws ClassCastException when run.
        switch(this.actionType) {
            case 0: {
                SettingsController.c(((SettingsController)this.target));
                return;
            }
            case 1: {
                com.applovin.impl.sdk.network.b_2.d(((com.applovin.impl.sdk.network.b_2)this.target));
                return;
            }
            case 2: {
                P2_2.d(((P2_2)this.target));
                return;
            }
        }
        SearchView searchView = (SearchView)this.target;
        View view = searchView.j;
        // Event type 8 is TYPE_VIEW_FOCUSED, and it is sent only when the focus request succeeds.
        if(view.requestFocus()) {
            view.sendAccessibilityEvent(8);
        }
        // When z is set and an insets holder exists, its controller shows the keyboard and the
        // InputMethodManager call is skipped; otherwise flag 1 is SHOW_IMPLICIT.
        if(searchView.z) {
            ViewInsetsHolder viewInsetsHolder = ViewCompatHelper.getInsetsHolder(view);
            if(viewInsetsHolder != null) {
                viewInsetsHolder.controller.showSoftInput();
                return;
            }
        }
        view.getContext().getSystemService(InputMethodManager.class).showSoftInput(view, 1);
    }
}
