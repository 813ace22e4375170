/*
 * Builds interstitial, banner and rewarded ad managers for a pack and hands a load task for each
 * one to k_2.b. Each method creates its manager from the context, the pack, config and the
 * inherited d. It then attaches a listener that wraps the caller's handler together with the
 * manager, and queues a runnable that calls load. The interstitial and rewarded runnables carry
 * this adapter and the pack, so a successful load puts the manager into b under the pack's id. The
 * banner path passes no such callback.
 */
package app.scar.ads;

import admodel.PackManager;

import adloaders.AdManager;
import adloaders.BannerAdListener;
import adloaders.BannerAdManager;
import adloaders.InterstitialAdListener;
import adloaders.RewardedAdListener;
import adloaders.RewardedAdManager;

import admob.request.AdRequestFactory;

import android.content.Context;

import com.google.android.gms.ads.AdView;
import com.unity3d.scar.adapter.common.d_2;
import com.unity3d.scar.adapter.common.j_2;
import com.unity3d.scar.adapter.common.k_2;
import com.unity3d.services.ads.gmascar.handlers.ScarBannerAdHandler;
import com.unity3d.services.ads.gmascar.handlers.ScarInterstitialAdHandler;
import com.unity3d.services.ads.gmascar.handlers.ScarRewardedAdHandler;
import com.unity3d.services.banners.BannerView;

public final class ScarAdAdapter extends j_2 {
    /**
     * Read when each manager is created, so a later change affects only the managers built after
     * it.
     */
    public AdRequestFactory config;

    public ScarAdAdapter(d_2 handler) {
        super(handler);
    }

    @Override
    public final void a(Context context , final PackManager packManager ,
                        final ScarInterstitialAdHandler listener) {
        final AdManager adLoader =new AdManager(context , packManager , this.config, d);

        InterstitialAdListener listener2 = new InterstitialAdListener(listener , adLoader);

        // The listener is attached before the load task is handed to k_2.b, so it is already on
        // the manager when the runnable calls load.
        adLoader.listener = listener2;

        k_2.b(new InterstitialLoadRunnable(this , adLoader ,packManager));
    }

    @Override
    public final void b(Context context, BannerView bannerView, PackManager packManager,
                                   int width, int height, ScarBannerAdHandler listener) {
        BannerAdManager adLoader = new BannerAdManager(context,packManager , this.config, d);

        // The target view, width, height and a new AdView for this context are all set on the
        // manager before its load task is handed over.
        adLoader.bannerView = bannerView;
        adLoader.width = width;
        adLoader.height = height;
        adLoader.adView = new AdView(context);

        BannerAdListener listener2 = new BannerAdListener(listener , adLoader);

        adLoader.listener = listener2;

        k_2.b(new BannerLoadRunnable(adLoader));
    }

    @Override
    public final void c(Context context, PackManager packManager, ScarRewardedAdHandler listener) {
        RewardedAdManager ad = new RewardedAdManager(context , packManager, this.config, d);

        RewardedAdListener rewardedListener = new RewardedAdListener(listener , ad);

        ad.listener = rewardedListener;

        k_2.b(new RewardedLoadRunnable(this , ad , packManager));
    }
}
