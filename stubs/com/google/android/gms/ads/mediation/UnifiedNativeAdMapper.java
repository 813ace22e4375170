// Stand-in for Google Mobile Ads' native ad mapper (play-services-ads, not served): the host calls
// trackViews when the app shows the native ad's views and untrackView when it lets them go.
package com.google.android.gms.ads.mediation;

import android.view.View;

import java.util.Map;

public abstract class UnifiedNativeAdMapper {
    public void trackViews(View containerView, Map<String, View> clickableAssetViews, Map<String, View> nonClickableAssetViews) {
    }

    public void untrackView(View view) {
    }
}
