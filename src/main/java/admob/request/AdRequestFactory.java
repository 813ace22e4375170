/*
 * Builds AdMob requests tagged with the configured request agent and a query-info extras bundle,
 * adding the ad string only when one is given.
 */
package admob.request;

import bundle.BundleFactory;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

import query.QueryInfoConfig;

public final class AdRequestFactory {
    public QueryInfoConfig queryInfo;

    public final AdRequest buildRequest(String adString) {
        // An empty string yields a request without setAdString; queryInfo must be set before any
        // call, since newBuilder reads it.
        if (adString.isEmpty()) {
            return this.newBuilder().build();
        }
        return this.newBuilder().setAdString(adString).build();
    }

    public final AdRequest.Builder newBuilder() {
        AdRequest.Builder builder = new AdRequest.Builder()
                .setRequestAgent((String) this.queryInfo.requestAgent);
        return builder.addNetworkExtrasBundle(AdMobAdapter.class,
                BundleFactory.create("query_info_type", "requester_type_5"));
    }
}
