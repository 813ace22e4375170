/*
 * Logs its start index and then calls the presenter's dispatchNext with that index and the stored
 * callback, all three fields being fixed at construction.
 */
package app.pendant;

import app.log.Logger3;

public final class DispatchNextRunnable implements Runnable {

    public final int startIndex;
    public final PendantPresenter presenter;
    public final PendantPresenter.IndexCallback callback;

    public DispatchNextRunnable(int startIndex, PendantPresenter.IndexCallback callback,
        PendantPresenter presenter) {
        this.startIndex = startIndex;
        this.presenter = presenter;
        this.callback = callback;
    }

    @Override
    public final void run() {
        int index = this.startIndex;
        // logs the start index under the pendant tag
        Logger3.d("HomePendantDisplay", 12, "dispatch next startIndex=" + index, false);
        // Runs on whatever thread executes this runnable, because nothing here changes threads.
        this.presenter.dispatchNext(index, this.callback);
    }
}
