/*
 * Passes the mediation load callback to BaseLoaderAdapter unchanged and adds no behavior of its
 * own.
 */
package ad.mediation.splash;

import com.google.android.gms.ads.mediation.MediationAdLoadCallback;

import mediation.BaseLoaderAdapter;

public final class BidLoaderAdapter extends BaseLoaderAdapter {
   public BidLoaderAdapter(MediationAdLoadCallback callback) {
      super(callback);
   }
}
