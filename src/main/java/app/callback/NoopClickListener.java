/*
 * Click listener whose onClick does nothing with the click.
 */
package app.callback;

import android.view.View;

public final class NoopClickListener implements View.OnClickListener {
    @Override // android.view.View.OnClickListener
    public final void onClick(View it) {
    }
}
