// Stand-in for the AdMob Mintegral adapter's load parameters (com.google.ads.mediation:mintegral,
// not served): the ad unit, the bid response and the mute choice the host passed.
package app.ads.mintegral;

public class AdLoadParams {
    public final String adUnitId;
    public final String bidToken;
    public final boolean muted;

    public AdLoadParams(String adUnitId, String bidToken, boolean muted) {
        this.adUnitId = adUnitId;
        this.bidToken = bidToken;
        this.muted = muted;
    }
}
