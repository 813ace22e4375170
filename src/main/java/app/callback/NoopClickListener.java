package app.callback;

import android.view.View;

import com.white.light.valvora.unlock.impl.unlock.ui.UnLockView;

/**
 * Click handler that intentionally performs no action.
 */
public final class NoopClickListener implements View.OnClickListener {
    @Override // android.view.View.OnClickListener
    public final void onClick(View it) {
        int stable = UnLockView.$stable;
    }
}
