// Stand-in for Google Mobile Ads' rewarded ad (play-services-ads, not served). Nothing is fetched:
// a load answers on the main thread, failing while a test's failNextLoads count lasts (code 3, no
// fill) and filling otherwise. show() plays the whole ad at once: shown, impression, paid event,
// reward, dismissed, in the order the real SDK reports them, unless a test's silentNextShows count
// lasts: then the show answers nothing, as an ad that never opens.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;

import java.util.concurrent.atomic.AtomicInteger;

public class RewardedAd {
    /** Loads that fail before the next one fills; only a test sets it. */
    public static final AtomicInteger failNextLoads = new AtomicInteger();
    /** Shows that answer nothing; only a test sets it. */
    public static final AtomicInteger silentNextShows = new AtomicInteger();
    /** Loads asked for so far. */
    public static final AtomicInteger loadCount = new AtomicInteger();
    private static final AtomicInteger responses = new AtomicInteger();

    private final String adUnitId;
    private final ResponseInfo responseInfo;
    private FullScreenContentCallback fullScreenContentCallback;
    private OnPaidEventListener onPaidEventListener;

    RewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
        this.responseInfo = new ResponseInfo("resp-" + responses.incrementAndGet(), new AdapterResponseInfo("AdMob Network"));
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, RewardedAdLoadCallback callback) {
        loadCount.incrementAndGet();
        boolean fail = failNextLoads.getAndUpdate(n -> n > 0 ? n - 1 : 0) > 0;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fail) {
                callback.onAdFailedToLoad(new LoadAdError(3, "No fill.", "com.google.android.gms.ads"));
            } else {
                callback.onAdLoaded(new RewardedAd(adUnitId));
            }
        });
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    public OnPaidEventListener getOnPaidEventListener() {
        return onPaidEventListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.onPaidEventListener = listener;
    }

    /**
     * The activity is not used and every callback runs inside this call, before show returns; the
     * SDK opens its own screen and reports later.
     */
    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        if (silentNextShows.getAndUpdate(n -> n > 0 ? n - 1 : 0) > 0) {
            return;
        }
        FullScreenContentCallback callback = fullScreenContentCallback;
        if (callback != null) {
            callback.onAdShowedFullScreenContent();
            callback.onAdImpression();
        }
        if (onPaidEventListener != null) {
            // A fixed value of 1500 micros in USD with precision type 1; the SDK reports what the
            // ad actually earned.
            onPaidEventListener.onPaidEvent(new AdValue(1, "USD", 1500L));
        }
        // Always one reward of type coins here, where the SDK takes the type and amount from the
        // ad unit's settings.
        rewardListener.onUserEarnedReward(new RewardItem() {
            @Override
            public String getType() {
                return "coins";
            }

            @Override
            public int getAmount() {
                return 1;
            }
        });
        if (callback != null) {
            callback.onAdDismissedFullScreenContent();
        }
    }
}
