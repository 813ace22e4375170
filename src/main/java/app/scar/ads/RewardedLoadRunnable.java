/*
 * A task that starts a rewarded ad load on its manager. The listener it builds from this runnable
 * lets a successful load register the manager in the adapter under the pack's id.
 */
package app.scar.ads;

import admodel.PackManager;

import adloaders.RewardedAdManager;

public final class RewardedLoadRunnable implements Runnable {
    public final ScarAdAdapter adapter;
    public final RewardedAdManager manager; public final PackManager packManager;

    /**
     * All three fields are kept so that RewardedLoadListener can reach the adapter, the manager
     * and the pack id.
     */
    public RewardedLoadRunnable(ScarAdAdapter adapter, RewardedAdManager manager, PackManager packManager) {
        this.adapter = adapter; this.manager = manager; this.packManager = packManager;
    }

    @Override
    public final void run() {
        RewardedLoadListener callback = new RewardedLoadListener(this);
        this.manager.load(callback);
    }
}
