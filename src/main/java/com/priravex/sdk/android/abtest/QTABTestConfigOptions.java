/*
 * Settings bundle holding a request URL, a fetch interval, an optional custom device id and an
 * optional property-change callback. Each constructor sets the URL plus a larger subset of the
 * other fields, and unset fields keep their defaults. There are no setters, so the values are
 * fixed once built.
 */
package com.priravex.sdk.android.abtest;

public class QTABTestConfigOptions {
    /**接口数据请求地址*/
    private String mUrl;
    /**接口数据拉取时间*/
    private int timeInterval = 600000;
    /**自定义的设备id*/
    private String mCustomDeviceId = null;
    /**回调*/
    private IQTABTestPropertyChanged mIQTABTestPropertyChanged = null;

    /**
     * Leaves the interval at 600000 and both the device id and the callback null.
     */
    public QTABTestConfigOptions(String url) {
        this.mUrl = url;
    }
    public QTABTestConfigOptions(String url, int timeInterval) {
        this.mUrl = url;
        this.timeInterval = timeInterval;
    }
    public QTABTestConfigOptions(String url, int timeInterval, IQTABTestPropertyChanged callback) {
        this.mUrl = url;
        this.timeInterval = timeInterval;
        this.mIQTABTestPropertyChanged = callback;
    }
    public QTABTestConfigOptions(String url, int timeInterval, String customDeviceId, IQTABTestPropertyChanged callback) {
        this.mUrl = url;
        this.timeInterval = timeInterval;
        this.mCustomDeviceId = customDeviceId;
        this.mIQTABTestPropertyChanged = callback;
    }
    /**
     * Returns null unless the four-argument constructor was used.
     */
    public String getCustomDeviceId() {
        return mCustomDeviceId;
    }

    /**
     * Returns null for the first two constructors, so callers must check it before calling
     * onPropertyChanged.
     */
    public IQTABTestPropertyChanged getIQTABTestPropertyChanged() {
        return mIQTABTestPropertyChanged;
    }
    public int getTimeInterval() {
        return timeInterval;
    }

    public String getUrl() {
        return mUrl;
    }
}
