/*
 * Visibility listener for a floating button. Its a callback moves the button horizontally to
 * bar.A(position) and then calls show with a new ShowListener. Setting translationX before show
 * means the button reappears already at the new offset.
 */
package app.ui.bottombar;

import androidx.annotation.NonNull;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class FabTranslationListener extends FloatingActionButton.OnVisibilityChangedListener {
    public final BottomAppBar bar;
    public final int position;

    public static final class ShowListener extends FloatingActionButton.OnVisibilityChangedListener {
        @Override
        public final void b() {
            int mode = BottomAppBar.FAB_ALIGNMENT_MODE_CENTER;
        }
    }

    public FabTranslationListener(BottomAppBar bar, int position) {
        this.bar = bar;
        this.position = position;
    }

    @Override
    public final void a(@NonNull FloatingActionButton fab) {
        int mode = BottomAppBar.FAB_ALIGNMENT_MODE_CENTER;
        fab.setTranslationX(bar.A(position));
        fab.show(new ShowListener());
    }
}
