/*
 * Runnable that dispatches on kind: 0 invokes payload as a Function0, 1 hands it to a static
 * method of AUIShortVideoListViewHolder, and any other kind hands it to a static method of
 * com.applovin.impl.sdk.b_2. The payload must match the kind, or the cast throws
 * ClassCastException.
 */
package app.paywall.handlers;

import com.alivc.player.playerkits.shortvideolist.skeleton.AUIShortVideoListViewHolder;
import com.white.light.valvora.paywall.ui.ValvoraStoreActivity;

import kotlin.jvm.functions.Function0;

public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Object payload;

    public DispatchRunnable(Object obj, int i) {
        this.kind = i;
        this.payload = obj;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.kind;
        Object obj = this.payload;
        switch (i) {
            case 0:
                Function0 function0 = (Function0) obj;
                int i2 = ValvoraStoreActivity.DEFAULT_STATE;
                // The Function0's return value is discarded.
                function0.invoke();
                return;
            case 1:
                AUIShortVideoListViewHolder.A((AUIShortVideoListViewHolder) obj);
                return;
            default:
                com.applovin.impl.sdk.b_2.a((com.applovin.impl.sdk.b_2) obj);
                return;
        }
    }
}
