// Stand-in for the AdMob Mintegral adapter's rewarded bid loader (com.google.ads.mediation:mintegral,
// not served): holds the Mintegral handler of the loaded ad.
package app.ads.mintegral;

import com.mbridge.msdk.out.strategy.base.BidAdHandler;

public class RewardedBidLoader {
    public BidAdHandler bidAdHandler;
}
