// Stand-in for the AdMob Mintegral adapter's loader base (com.google.ads.mediation:mintegral, not
// served): holds the host's load callback.
package mediation;

import com.google.android.gms.ads.mediation.MediationAdLoadCallback;

public abstract class BaseLoaderAdapter {
    public final MediationAdLoadCallback callback;

    public BaseLoaderAdapter(MediationAdLoadCallback callback) {
        this.callback = callback;
    }
}
