// Stand-in for Aliyun EMAS push's CloudPushService (push service, a stand-in here): binding an
// account to this device is kept here and answered at once.
package com.alibaba.sdk.android.push;

public interface CloudPushService {
    void bindAccount(String account, CommonCallback callback);
}
