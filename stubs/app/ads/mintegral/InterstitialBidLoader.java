// Stand-in for the AdMob Mintegral adapter's interstitial bid loader (com.google.ads.mediation:mintegral,
// not served): holds the Mintegral handler of the loaded ad.
package app.ads.mintegral;

import com.mbridge.msdk.out.strategy.base.BidAdHandler;

public class InterstitialBidLoader {
    public BidAdHandler bidAdHandler;
}
