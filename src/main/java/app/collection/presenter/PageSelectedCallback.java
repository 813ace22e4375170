/*
 * A callback that takes a page index: it enables the fragment, tells its listener which page was
 * selected, then reloads the first page of data.
 */
package app.collection.presenter;

import app.history.ui.HistoryCallbacks;

import com.white.light.popkon.history.collection.CollectionListFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class PageSelectedCallback implements Function1 {
    public final CollectionListFragment fragment;

    public PageSelectedCallback(CollectionListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object val1) {
        // The argument must be a non-null Integer; anything else throws during the cast or the
        // unboxing.
        int intValue = (Integer) val1;
        CollectionListFragment fragment = this.fragment;
        fragment.setEnabled(true);
        HistoryCallbacks listener = fragment.listener;
        if (listener != null) {
            listener.onPageSelected(intValue);
        }
        fragment.loadFirstPageData();
        return Unit.INSTANCE;
    }
}
