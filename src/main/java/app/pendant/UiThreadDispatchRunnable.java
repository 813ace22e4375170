/*
 * Final step of the decor-view path: logs the start index with a note that it arrived through the
 * UI thread post, then calls the presenter's dispatchNext with the stored index and callback.
 */
package app.pendant;

import app.log.Logger3;

public final class UiThreadDispatchRunnable implements Runnable {

    public final int startIndex;
    public final PendantPresenter presenter;
    public final PendantPresenter.IndexCallback callback;

    public UiThreadDispatchRunnable(int startIndex, PendantPresenter.IndexCallback callback,
        PendantPresenter presenter) {
        this.startIndex = startIndex;
        this.presenter = presenter;
        this.callback = callback;
    }

    @Override
    public final void run() {
        int index = this.startIndex;
        Logger3.d("HomePendantDisplay", 12,
                "dispatch next startIndex=" + index + " via uiThread",
                false);
        presenter.dispatchNext(index, callback);
    }
}
