/*
 * A no-argument action that makes the fragment's presenter load its data. The presenter must be a
 * CollectionPresenter, or the cast throws ClassCastException.
 */
package app.collection.presenter;

import com.white.light.popkon.history.collection.CollectionListFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class PresenterRefreshAction implements Function0<Unit> {
    public final CollectionListFragment fragment;

    public PresenterRefreshAction(CollectionListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final Unit invoke() {
        ((CollectionPresenter) fragment.getPresenter()).loadData();
        return Unit.INSTANCE;
    }
}
