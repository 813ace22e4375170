// Stand-in for Google Mobile Ads' response info (play-services-ads, not served): one response id
// per loaded ad and the ad source that filled it.
package com.google.android.gms.ads;

public class ResponseInfo {
    private final String responseId;
    private final AdapterResponseInfo loadedAdapterResponseInfo;

    public ResponseInfo(String responseId, AdapterResponseInfo loadedAdapterResponseInfo) {
        this.responseId = responseId;
        this.loadedAdapterResponseInfo = loadedAdapterResponseInfo;
    }

    public String getResponseId() {
        return responseId;
    }

    public AdapterResponseInfo getLoadedAdapterResponseInfo() {
        return loadedAdapterResponseInfo;
    }

    @Override
    public String toString() {
        return "ResponseInfo{responseId=" + responseId + "}";
    }
}
