/*
 * Connects a mediated native ad's views to the bid native handler. trackViews registers the asset
 * views with nativeHandler and the stored campaign, and makes this ad the listener of an
 * MBMediaView found inside the first MediaView. untrackView unregisters the views that
 * collectViews finds under the same root view. Every handler call is null-checked, so tracking
 * does nothing until nativeHandler is set.
 */
package ad.mediation.splash;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration;
import com.google.android.gms.ads.nativead.MediaView;
import com.mbridge.msdk.nativex.view.MBMediaView;
import com.mbridge.msdk.out.MBBidNativeHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import mediation.BaseNativeAd;

public final class NativeBidAd extends BaseNativeAd {
   public MBBidNativeHandler nativeHandler;

   public NativeBidAd(MediationNativeAdConfiguration configuration, MediationAdLoadCallback callback) {
      super(configuration, callback);
   }

   @Override
   public final void trackViews(@NonNull View view, @NonNull Map<String, View> clickableViews, @NonNull Map<String, View> nonClickableViews) {
      // Works on a copy so the caller's map is untouched; entries under the keys 3011 and 3012 are
      // left out of registration.
      HashMap assetViews = new HashMap(clickableViews);
      assetViews.remove("3011");
      assetViews.remove("3012");

      ArrayList views = new ArrayList(assetViews.values());
      int childIndex = 0;

      for (int index = 0; index < views.size(); ++index) {
         View assetView = (View)views.get(index);
         // Only the first MediaView among the assets is searched: the outer loop breaks after it
         // whether or not an MBMediaView child was found.
         if (assetView instanceof MediaView) {
            ViewGroup group = (MediaView)assetView;
            for (; childIndex < group.getChildCount(); ++childIndex) {
               View child = group.getChildAt(childIndex);
               if (child instanceof MBMediaView) {
                  ((MBMediaView)child).setOnMediaViewListener(this);
                  break;
               }
            }
            break;
         }
      }

      MBBidNativeHandler handler = this.nativeHandler;
      if (handler != null) {
         // Registers the remaining asset views, not the full clickable map, against the root view
         // and campaign.
         handler.registerView(view, views, this.campaign);
      }
   }

   @Override
   public final void untrackView(View view) {
      MBBidNativeHandler handler = this.nativeHandler;
      if (handler != null) {
         handler.unregisterView(view, BaseNativeAd.collectViews(view), this.campaign);
      }

   }
}
