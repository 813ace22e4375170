/*
 * When an interstitial finishes loading, puts the runnable's manager into the adapter's b under
 * the pack manager's id.
 */
package app.scar.ads;

import admodel.AdLoadCallback;

public final class InterstitialLoadListener implements AdLoadCallback {
    public final InterstitialLoadRunnable runnable;

    public InterstitialLoadListener(InterstitialLoadRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public final void onAdLoaded() {
        runnable.adapter.b.put(runnable.packManager.id, runnable.manager);
    }
}
