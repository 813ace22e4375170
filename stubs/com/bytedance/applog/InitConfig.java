// Stand-in for ByteDance DataRangers AppLog's InitConfig (the SDK is not served here): the
// settings AppLog.init takes; the stand-in only keeps them.
package com.bytedance.applog;

public final class InitConfig {
    public final String appId;
    public final String channel;
    private UriConfig uriConfig;
    private boolean abEnable;

    public InitConfig(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    public void setUriConfig(UriConfig uriConfig) {
        this.uriConfig = uriConfig;
    }

    public void setAbEnable(boolean abEnable) {
        this.abEnable = abEnable;
    }

    /**
     * These setters store nothing in this stub, while AppLog's InitConfig keeps each flag for
     * init.
     */
    public void setAutoStart(boolean autoStart) {
    }

    public void setAutoTrackEnabled(boolean enabled) {
    }

    public void setLogEnable(boolean enabled) {
    }

    public void setMacEnable(boolean enabled) {
    }

    public void setImeiEnable(boolean enabled) {
    }

    public void setOaidEnabled(boolean enabled) {
    }

    public void setIccIdEnabled(boolean enabled) {
    }

    public void setSerialNumberEnable(boolean enabled) {
    }

    public void setOperatorInfoEnabled(boolean enabled) {
    }

    public void clearABCacheOnUserChange(boolean clear) {
    }
}
