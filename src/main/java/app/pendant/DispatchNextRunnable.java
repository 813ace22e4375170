package app.pendant;

import com.alivc.player.playerkits.shortvideolist.skeleton.o_2;

/**
 * Defers presenter.dispatchNext until run; the start index and callback are fixed at construction,
 * so each request carries its own copy.
 */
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
        o_2.a("dispatch next startIndex=", index, 12, "HomePendantDisplay", false);
        this.presenter.dispatchNext(index, this.callback);
    }
}
