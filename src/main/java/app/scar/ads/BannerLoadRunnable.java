/*
 * A task that starts a banner load on its manager with a null callback, so no load-finished hook
 * is passed.
 */
package app.scar.ads;

import admodel.AdLoadCallback;

import adloaders.BannerAdManager;

public final class BannerLoadRunnable implements Runnable {
    public final BannerAdManager loader;

    public BannerLoadRunnable(BannerAdManager loader) {
        this.loader = loader;
    }

    @Override
    public final void run() {
        AdLoadCallback callback = null;
        loader.load(callback);
    }
}
