// Stand-in for the AdMob Mintegral adapter's native base (com.google.ads.mediation:mintegral, not
// served): a native ad mapper over one Mintegral campaign, listening to its media view.
package mediation;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration;
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;
import com.mbridge.msdk.out.Campaign;
import com.mbridge.msdk.out.OnMBMediaViewListener;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseNativeAd extends UnifiedNativeAdMapper implements OnMBMediaViewListener {
    public final MediationNativeAdConfiguration configuration;
    public final MediationAdLoadCallback callback;
    public Campaign campaign;

    public BaseNativeAd(MediationNativeAdConfiguration configuration, MediationAdLoadCallback callback) {
        this.configuration = configuration;
        this.callback = callback;
    }

    /** The view and every view under it. */
    public static List<View> collectViews(View view) {
        List<View> views = new ArrayList<>();
        views.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                views.addAll(collectViews(group.getChildAt(i)));
            }
        }
        return views;
    }
}
