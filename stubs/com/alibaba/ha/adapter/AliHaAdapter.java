// Stand-in for Aliyun EMAS AliHA's AliHaAdapter (the SDK is not served here): there is no AliHA
// service to attach to, so preStart only keeps the application it is given.
package com.alibaba.ha.adapter;

import android.app.Application;

public final class AliHaAdapter {
    private static final AliHaAdapter instance = new AliHaAdapter();
    private volatile Application application;

    private AliHaAdapter() {
    }

    public static AliHaAdapter getInstance() {
        return instance;
    }

    public void preStart(Application application) {
        this.application = application;
    }
}
