// Stand-in for the AdMob Vungle adapter's app-open base (com.google.ads.mediation:vungle, not
// served): a load asks the subclass to prepare the Vungle options and hands the ad to the host;
// nothing is fetched.
package adapterbase;

import android.content.Context;

import adapterhelper.AdapterCallbacks;

import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationAppOpenAd;
import com.google.android.gms.ads.mediation.MediationAppOpenAdCallback;
import com.google.android.gms.ads.mediation.MediationAppOpenAdConfiguration;
import com.vungle.ads.AdConfig;

public abstract class AppOpenAdapterBase implements MediationAppOpenAd {
    public final MediationAdLoadCallback<MediationAppOpenAd, MediationAppOpenAdCallback> callback;
    public final AdapterCallbacks adapterCallbacks;

    public AppOpenAdapterBase(MediationAdLoadCallback<MediationAppOpenAd, MediationAppOpenAdCallback> callback, AdapterCallbacks adapterCallbacks) {
        this.callback = callback;
        this.adapterCallbacks = adapterCallbacks;
    }

    public abstract String getAdapterVersion(MediationAppOpenAdConfiguration configuration);

    public abstract void prepareAd(AdConfig adConfig, MediationAppOpenAdConfiguration configuration);

    public void render(MediationAppOpenAdConfiguration configuration) {
        prepareAd(new AdConfig(), configuration);
        if (callback != null) {
            callback.onSuccess(this);
        }
    }

    /**
     * Shows nothing in this stub, whereas the Vungle adapter plays the loaded app-open ad here.
     */
    @Override
    public void showAd(Context context) {
    }
}
