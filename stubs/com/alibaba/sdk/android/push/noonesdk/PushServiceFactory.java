// Stand-in for Aliyun EMAS push's PushServiceFactory (push service, a stand-in here): one push
// service that keeps the account bound to this device.
package com.alibaba.sdk.android.push.noonesdk;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

public final class PushServiceFactory {
    private static final CloudPushService SERVICE = new CloudPushService() {
        private volatile String account;

        @Override
        public void bindAccount(String account, CommonCallback callback) {
            if (account == null || account.isEmpty()) {
                if (callback != null) callback.onFailed("INVALID_ACCOUNT", "account is empty");
                return;
            }
            this.account = account;
            if (callback != null) callback.onSuccess(account);
        }
    };

    private PushServiceFactory() {
    }

    public static CloudPushService getCloudPushService() {
        return SERVICE;
    }
}
