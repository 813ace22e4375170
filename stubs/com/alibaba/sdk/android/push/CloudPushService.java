// Stand-in for Aliyun EMAS push's CloudPushService (push service, a stand-in here): registering
// this device and binding an account to it are kept here and answered at once.
package com.alibaba.sdk.android.push;

import android.content.Context;

public interface CloudPushService {
    void register(Context context, CommonCallback callback);

    void bindAccount(String account, CommonCallback callback);
}
