package ui.click;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import com.white.light.popkon.commonui.refreshlayout.footer.CustomFooter;
import com.white.light.popkon.search.ui.SearchActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * One listener type for two click targets. Action 0 treats the target as CustomFooter, and any
 * other value treats it as SearchActivity.
 */
public final class ActionClickListener implements View.OnClickListener {
    public final KeyEvent.Callback target;

    public ActionClickListener(KeyEvent.Callback callback, int i) {
        this.action = i;
        this.target = callback;
    }

    public final int action;

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        int i = this.action;
        KeyEvent.Callback callback = this.target;
        switch (i) {
            case 0:
                CustomFooter customFooter = (CustomFooter) callback;
                Function0<Unit> retryListener = customFooter.onRetryListener;
                // With no retry listener set, a click on the footer does nothing.
                if (retryListener != null) {
                    retryListener.invoke();
                    return;
                }
                return;
            default:
                Activity activity = (SearchActivity) callback;
                // Read but unused. Kept only for its static access.
                int defaultState = SearchActivity.DEFAULT_STATE;
                activity.finish();
                return;
        }
    }
}
