// Stand-in for the AdMob Mintegral adapter's rewarded base (com.google.ads.mediation:mintegral, not
// served): holds what the host passed and whether the video plays muted.
package mediation;

import app.ads.mintegral.AdLoadParams;

import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;

public abstract class BaseRewardedAd implements MediationRewardedAd {
    public final MediationRewardedAdConfiguration configuration;
    public final MediationAdLoadCallback callback;
    public final AdLoadParams params;
    public boolean muted;

    public BaseRewardedAd(MediationRewardedAdConfiguration configuration, MediationAdLoadCallback callback, AdLoadParams params) {
        this.configuration = configuration;
        this.callback = callback;
        this.params = params;
        this.muted = params != null && params.muted;
    }
}
