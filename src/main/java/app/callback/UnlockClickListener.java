/*
 * Handles a click in one of two modes. Kind 0 reports a wallet event for the UnLockView's unlock
 * id and source with the flag false, then closes the view. Any other kind forwards the click to a
 * RecyclerView item by calling performClick on its itemView.
 */
package app.callback;

import android.view.View;

import app.di.providers.WalletEventReporter;

import com.white.light.valvora.unlock.impl.unlock.ui.UnLockView;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.Lazy;

public final class UnlockClickListener implements View.OnClickListener {
    /**
     * Typed as Object because it is either an UnLockView or a RecyclerView.ViewHolder; a target of
     * the wrong type for the kind throws ClassCastException.
     */
    public final Object target;
    // selects which click action runs for the target
    public final int kind;

    public UnlockClickListener(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int kind = this.kind;
        Object obj = this.target;
        switch (kind) {
            case 0:
                UnLockView unlockView = (UnLockView) obj;
                int stable = UnLockView.$stable;
                Lazy lazyValue = WalletEventReporter.lazyValue;
                WalletEventReporter.report(unlockView.unlockId, unlockView.unlockSource, false);
                unlockView.close();
                return;
            default:
                ((RecyclerView.ViewHolder) obj).itemView.performClick();
                return;
        }
    }
}
