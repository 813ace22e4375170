/*
 * A no-argument callback that, when kind is 0, asks the listener of the CollectionListFragment
 * held in target to refresh. Any other kind does nothing, and both paths return Unit.
 */
package app.collection.presenter;

import app.history.ui.HistoryCallbacks;

import com.white.light.popkon.history.collection.CollectionListFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class DeferredValueSupplier implements Function0 {
    public final int kind;
    public final Object target;

    public DeferredValueSupplier(Object target , int kind) {
        this.kind = kind; this.target = target;
    }

    @Override
    public final Object invoke() {
        // kind 0 treats target as CollectionListFragment; a mismatch throws ClassCastException.
        switch(kind) {
            case 0:{
                CollectionListFragment fragment = (CollectionListFragment) target;
                // When the fragment has no listener, the refresh is skipped, but Unit is still
                // returned.
                HistoryCallbacks listener = fragment.listener;
                if (listener != null) {
                    listener.onRefresh();
                }
                return Unit.INSTANCE;
            }
        }
        return Unit.INSTANCE;
    }
}
