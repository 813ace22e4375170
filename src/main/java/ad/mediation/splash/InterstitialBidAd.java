/*
 * Shows a bid-loaded interstitial through the loader stored in bidHandler, applying the base
 * class's muted flag first; loading and callbacks come from the base class.
 */
package ad.mediation.splash;

import android.content.Context;

import androidx.annotation.NonNull;

import app.ads.mintegral.AdLoadParams;
import app.ads.mintegral.InterstitialBidLoader;

import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration;
import com.mbridge.msdk.out.strategy.base.BidAdHandler;

import mediation.BaseInterstitialAd;

public final class InterstitialBidAd extends BaseInterstitialAd {
   public InterstitialBidLoader bidHandler;

   public InterstitialBidAd(MediationInterstitialAdConfiguration configuration, MediationAdLoadCallback callback, AdLoadParams params) {
      super(configuration, callback, params);
   }

   @Override
   public final void showAd(@NonNull Context context) {
      // bidHandler must be assigned before showAd is called, because its bidAdHandler is read
      // without a check.
      InterstitialBidLoader loader = this.bidHandler;
      // 1 plays muted, 2 plays with sound
      byte muteMode;
      if (this.muted) {
         muteMode = 1;
      } else {
         muteMode = 2;
      }

      // Mute mode is applied before showFromBid so the chosen audio state is in place when
      // playback starts; a null handler skips both steps.
      BidAdHandler handler = loader.bidAdHandler;
      if (handler != null) {
         handler.playVideoMute(muteMode);
      }

      handler = this.bidHandler.bidAdHandler;
      if (handler != null) {
         handler.showFromBid();
      }

   }
}
