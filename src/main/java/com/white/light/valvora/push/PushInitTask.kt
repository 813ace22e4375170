/*
 * Startup task that sets up push delivery. On Android O and later it rebuilds the app's
 * notification channel with light, vibration, badge and sound settings. It then initialises the
 * push service, registers the device and, when registration succeeds, binds the logged-in user's
 * id as the push account. Registration with FCM through GcmRegister follows. The scheduling
 * overrides tell the startup runner the timeout, that the task has no dependencies and runs off
 * the UI thread, and that the main thread does not wait.
 */
package com.white.light.valvora.push

import app.login.impl.LoginService
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import channel.ChannelBadge
import channel.ChannelFactory
import channel.ChannelLights
import channel.ChannelSound
import channel.ChannelVibration
import com.alibaba.sdk.android.push.CommonCallback
import com.alibaba.sdk.android.push.noonesdk.PushInitConfig
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import com.alibaba.sdk.android.push.register.GcmRegister
import com.white.light.valvora.R
import services.AppServices
import locator.ServiceLocator
import app.log.Logger3 as Logger
import startup.InitTask

class PushInitTask : InitTask {


    override fun run(context: Context) {

        // Notification channels exist only from API 26, so older devices go straight to push
        // setup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id comes from the app_name string resource.
            val channelId = context.getString(R.string.app_name)
            val channelName = context.getString(R.string.default_notification_channel_name)
            val notificationChannel =
                ChannelFactory.create(channelId = channelId, channelName = channelName)
            ChannelLights.configure(notificationChannel)
            ChannelVibration.configure(notificationChannel)
            ChannelBadge.configure(notificationChannel)
            ChannelSound.configure(notificationChannel)
            // add notification channel
            val notificationManager = context
                .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Deleting first lets the new settings apply, since creating a channel whose id
            // already exists keeps that channel's earlier sound and vibration settings.
            notificationManager.deleteNotificationChannel(channelId)
            notificationManager.createNotificationChannel(notificationChannel)
        }

        // init has to run before getCloudPushService and register are used.
        PushServiceFactory.init(
            PushInitConfig.Builder()
                .application(context.applicationContext as Application?)
                .appKey("YOUR_PUSH_APP_KEY")
                .appSecret("YOUR_PUSH_APP_SECRET")
                .build()
        )
        val cloudPushService = PushServiceFactory.getCloudPushService()
        cloudPushService.register(context, object : CommonCallback {
            override fun onSuccess(success: String) {
                Logger.info("PushInitTask", "register success")
                val loginService = ServiceLocator.get(LoginService::class.java)
                // With no LoginService or no user id, setPushUserId binds a fallback account
                // instead.
                setPushUserId(loginService?.getUserId())
            }

            override fun onFailed(errorCode: String, errorMessage: String) {
                // A failed registration is only logged; no retry is made and no account is bound.
                Logger.info("PushInitTask", "register failed")

            }
        })

        val noonAppServices = ServiceLocator.get(AppServices::class.java)

        // Runs right after register is called, without waiting for its callback, so FCM
        // registration happens whatever that result is.
        GcmRegister.register(
            context, // app context
            "YOUR_FCM_SENDER_ID", // 应用id，在Google Firebase中查看
            "YOUR_FIREBASE_APP_ID", // 移动端id，在Google Firebase中查看
            "YOUR_FIREBASE_PROJECT_ID", // google firebase名字
            "YOUR_FIREBASE_API_KEY"
        )


    }

    /**
     * A null userId falls back to the literal "unknow_account", so every device without a user id
     * binds to that same account.
     */
    private fun setPushUserId(userId: String?) {

        val pushService = PushServiceFactory.getCloudPushService()
        val bindAccount = userId ?: "unknow_account"
        // The bind result is only logged and not retried.
        pushService.bindAccount(bindAccount, object : CommonCallback {
            override fun onSuccess(s: String?) {
                Logger.info("PushInitTask", "PushInitTask bind userid success")
            }

            override fun onFailed(s: String?, s1: String?) {
                Logger.info("PushInitTask", "PushInitTask bind userid fail")
            }
        })
    }

    /**
     * The startup runner receives these values: a timeout of 5000, no dependencies, never run on
     * the UI thread, and no main-thread wait.
     */
    override fun timeout() = 5000L

    override fun waitOnMainThread() = false

    override fun dependencies() = emptyList<Class<out InitTask>>()

    override fun runOnUIThread() = false
}
