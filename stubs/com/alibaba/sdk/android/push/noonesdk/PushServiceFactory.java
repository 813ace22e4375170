// Stand-in for Aliyun EMAS push's PushServiceFactory (push service, a stand-in here): one push
// service that keeps the config it was started with, this device's registration and the account
// bound to it. openNotification hands the app's MessageReceiver a notification the user opened, as
// the push service does.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.MessageReceiver;

import java.util.UUID;

public final class PushServiceFactory {
    private static volatile PushInitConfig config;

    /** The push service: registration needs init first; the device id is made once per process. */
    public static final class StandInPushService implements CloudPushService {
        private volatile String deviceId;
        private volatile String account;

        @Override
        public void register(Context context, CommonCallback callback) {
            PushInitConfig c = config;
            if (c == null || c.application == null || c.appKey == null || c.appKey.isEmpty()) {
                if (callback != null) callback.onFailed("NOT_INITIALIZED", "push service not initialized");
                return;
            }
            // The device id is a random UUID without dashes, made on the first register after init
            // and held only in memory, so each process gets a new one; the push SDK gets its
            // device id from its service instead.
            if (deviceId == null) deviceId = UUID.randomUUID().toString().replace("-", "");
            if (callback != null) callback.onSuccess(deviceId);
        }

        @Override
        public void bindAccount(String account, CommonCallback callback) {
            if (account == null || account.isEmpty()) {
                if (callback != null) callback.onFailed("INVALID_ACCOUNT", "account is empty");
                return;
            }
            this.account = account;
            if (callback != null) callback.onSuccess(account);
        }

        /** The push device id given at registration, null before it. */
        public String getDeviceId() {
            return deviceId;
        }

        /** The account bound to this device, null before a bind. */
        public String getAccount() {
            return account;
        }
    }

    private static final StandInPushService SERVICE = new StandInPushService();

    private PushServiceFactory() {
    }

    public static void init(PushInitConfig pushInitConfig) {
        config = pushInitConfig;
    }

    public static CloudPushService getCloudPushService() {
        return SERVICE;
    }

    /** The app key the push service was started with, null before init. */
    public static String getAppKey() {
        PushInitConfig c = config;
        return c == null ? null : c.appKey;
    }

    /** Hands the app's receivers a notification the user opened: its title, summary and extras (JSON). */
    public static void openNotification(Context context, String title, String summary, String extraMap) {
        Intent intent = new Intent(MessageReceiver.ACTION_NOTIFICATION_OPENED)
                .setPackage(context.getPackageName())
                .putExtra(MessageReceiver.EXTRA_TITLE, title)
                .putExtra(MessageReceiver.EXTRA_SUMMARY, summary)
                .putExtra(MessageReceiver.EXTRA_MAP, extraMap);
        context.sendBroadcast(intent);
    }
}
