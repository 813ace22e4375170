// Stand-in for the AdMob Mintegral adapter's splash load parameters (com.google.ads.mediation:mintegral,
// not served).
package ad.mediation.common;

public class AdLoadParams {
    public final String adUnitId;

    public AdLoadParams(String adUnitId) {
        this.adUnitId = adUnitId;
    }
}
