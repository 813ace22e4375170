/*
 * A click handler that asks its fragment to load the first page of data again, whichever view was
 * clicked.
 */
package app.collection.presenter;

import android.view.View;

import com.white.light.popkon.history.collection.CollectionListFragment;

public final class CollectionClickListener implements View.OnClickListener {
    public final CollectionListFragment fragment;

    public CollectionClickListener(CollectionListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.loadFirstPageData();
    }
}
