/*
 * When a rewarded ad finishes loading, puts the runnable's manager into the adapter's b under the
 * pack manager's id.
 */
package app.scar.ads;

import admodel.AdLoadCallback;

public final class RewardedLoadListener implements AdLoadCallback {
    public final RewardedLoadRunnable runnable;

    public RewardedLoadListener(RewardedLoadRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public final void onAdLoaded() {
        runnable.adapter.b.put(runnable.packManager.id, runnable.manager);
    }
}
