/*
 * Defers the presenter's dispatchNext by posting a UiThreadDispatchRunnable to the activity
 * window's decor view. If the activity has no window, or the window has no decor view, it calls
 * dispatchNext directly instead, so the dispatch happens in either case.
 */
package app.pendant;

import android.view.View;
import android.view.Window;

public final class PostToDecorViewRunnable implements Runnable {

    public final PendantPresenter presenter;
    public final int startIndex;
    public final PendantPresenter.IndexCallback callback;

    public PostToDecorViewRunnable(int startIndex, PendantPresenter.IndexCallback callback,
        PendantPresenter presenter) {
        this.presenter = presenter;
        this.startIndex = startIndex;
        this.callback = callback;
    }

    @Override
    public final void run() {
        PendantPresenter presenter = this.presenter;
        Window window = presenter.activity.getWindow();
        int startIndex = this.startIndex;
        PendantPresenter.IndexCallback callback = this.callback;
        View decorView = window != null ? window.getDecorView() : null;
        // View.post puts the task on the UI thread's message queue, so the dispatch runs in a
        // later turn of that thread rather than inside this call.
        if (decorView != null) {
            decorView.post(new UiThreadDispatchRunnable(startIndex, callback, presenter));
            return;
        }
        presenter.dispatchNext(startIndex, callback);
    }
}
