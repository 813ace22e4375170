/*
 * A two-argument callback that passes both integers, in the same order, to the fragment's listener
 * as a range update; nothing happens when the listener is null.
 */
package app.collection.presenter;

import app.history.ui.HistoryCallbacks;

import com.white.light.popkon.history.collection.CollectionListFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class SelectionChangedCallback implements Function2 {
    public final CollectionListFragment fragment;

    public SelectionChangedCallback(CollectionListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object val1, Object val2) {
        // Both arguments must be non-null Integers, or the cast or the unboxing throws.
        int intValue = (Integer) val1;
        int intValue2 = (Integer) val2;
        HistoryCallbacks listener = fragment.listener;
        if (listener != null) {
            listener.onRangeUpdated(intValue, intValue2);
        }
        return Unit.INSTANCE;
    }
}
