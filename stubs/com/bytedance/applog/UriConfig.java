// Stand-in for ByteDance DataRangers AppLog's UriConfig (the SDK is not served here): the report
// and A/B endpoints, kept but never called.
package com.bytedance.applog;

public final class UriConfig {
    private final String reportDomain;
    private String abUri;

    private UriConfig(String reportDomain) {
        this.reportDomain = reportDomain;
    }

    public static UriConfig createByDomain(String reportDomain, String[] reportUris) {
        return new UriConfig(reportDomain);
    }

    public void setAbUri(String abUri) {
        this.abUri = abUri;
    }
}
