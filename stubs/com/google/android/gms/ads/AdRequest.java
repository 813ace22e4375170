// Stand-in for Google Mobile Ads' ad request (play-services-ads, not served): it only carries what
// the app puts in it.
package com.google.android.gms.ads;

public class AdRequest {
    AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
