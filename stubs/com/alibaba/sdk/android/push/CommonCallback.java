// Stand-in for Aliyun EMAS push's CommonCallback (push service, a stand-in here).
package com.alibaba.sdk.android.push;

public interface CommonCallback {
    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}
