/*
 * A task that starts an interstitial load on its manager. The listener it builds from this
 * runnable lets a successful load register the manager in the adapter under the pack's id.
 */
package app.scar.ads;

import admodel.PackManager;

import adloaders.AdManager;

public final class InterstitialLoadRunnable implements Runnable {
    public final ScarAdAdapter adapter;
    public final AdManager manager;
    public final PackManager packManager;

    /**
     * All three fields are kept so that InterstitialLoadListener can reach the adapter, the
     * manager and the pack id.
     */
    public InterstitialLoadRunnable(ScarAdAdapter adapter, AdManager manager , PackManager packManager) {
        this.adapter = adapter; this.manager = manager; this.packManager = packManager;
    }

    @Override
    public final void run() {
        InterstitialLoadListener callback = new InterstitialLoadListener(this);
        this.manager.load(callback);
    }
}
