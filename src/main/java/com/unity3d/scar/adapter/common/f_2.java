/*
 * Declares three operations, one per ad format: b takes a banner view, width, height and banner
 * handler, a takes an interstitial handler, c a rewarded handler; each also gets a Context and
 * placement info.
 */
package com.unity3d.scar.adapter.common;

import android.content.Context;

import com.unity3d.services.ads.gmascar.handlers.ScarBannerAdHandler;
import com.unity3d.services.ads.gmascar.handlers.ScarInterstitialAdHandler;
import com.unity3d.services.ads.gmascar.handlers.ScarRewardedAdHandler;
import com.unity3d.services.banners.BannerView;

import placements.PlacementInfo;

public interface f_2 {
    void b(Context context, BannerView bannerView, PlacementInfo placementInfo, int width, int height, ScarBannerAdHandler bannerHandler);

    void a(Context context, PlacementInfo placementInfo, ScarInterstitialAdHandler interstitialHandler);

    void c(Context context, PlacementInfo placementInfo, ScarRewardedAdHandler rewardedHandler);
}
