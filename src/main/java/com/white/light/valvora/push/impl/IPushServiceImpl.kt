/*
 * Implements NotificationService by handing push state and settings to PushHelper and keeping
 * small pieces of state under PreferenceStore keys. onGoOut records the scene that getGoOutScene
 * later reads and clearGoOutScene resets. setQuitPlayer sets the "quit_player" flag that
 * checkNotificationPermission consumes, so setQuitPlayer(true) must come first for that check to
 * ask anything. The permission check and the collect-push dialog are both throttled by timestamps
 * stored in preferences, and reportPushStatus sends a 0/1/2 status derived from the live setting
 * plus a sticky "had_opened_push" flag.
 */
package com.white.light.valvora.push.impl

import app.report.ReportUtil
import android.Manifest
import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import services.AppServices as AppConfig
import appcontext.AppContextHolder
import com.white.light.valvora.MainActivity
import com.white.light.valvora.R
import com.white.light.valvora.jsb.impl.NotificationOpenCallback
import com.white.light.valvora.network.NetworkRxUtils
import com.white.light.valvora.push.impl.report.ReportDeviceTaskStatusRequest
import com.white.light.valvora.push.impl.ui.CollectPushPermissionDialog
import com.white.light.valvora.skeleton.BasicActivity
import kvstore.KeyValueStore
import listeners.NegativeActionListener
import listeners.PositiveActionListener
import locator.ServiceLocator
import permission.PermissionManager
import pushapi.PushApiHolder
import pushapi.PushStatusError
import pushapi.PushStatusSuccess
import pushcore.PreferenceStore
import pushcore.PushHelper
import notification.NotificationService
import java.lang.ref.WeakReference

class IPushServiceImpl : NotificationService {
    override fun onGoOut(context: Context, from: String) {
        // Saved before leaving the app so the scene can be read back later through getGoOutScene,
        // which uses the same key.
        PreferenceStore().saveString("go_out_scene", from)
        PushHelper.onGoOut(context)
    }

    override fun openPushSettings(
        activity: Activity, action: String?, callback: NotificationOpenCallback?
    ) {
        PushHelper.openSettings(activity, action, callback)
    }

    override fun isPushEnabled(context: Context?): Boolean {
        return PushHelper.isEnabled(context)
    }

    override fun setQuitPlayer(isQuit: Boolean) {
        PreferenceStore.get().saveBoolean("quit_player", isQuit)
    }

    override fun checkNotificationPermission(activity: MainActivity, permissionManager: PermissionManager) {
        // Below Android 13 the else branch returns from the whole method, because
        // POST_NOTIFICATIONS is only a runtime permission from API 33.
        val permissions: Array<String> =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                arrayOf(Manifest.permission.POST_NOTIFICATIONS)
            } else {
                return
            }

        // Only acts when notifications are off and a quit was flagged; the flag is cleared at
        // once, so one setQuitPlayer(true) leads to at most one attempt even when the throttle
        // below returns early.
        if (!PushHelper.isEnabled(activity) && PreferenceStore().getBoolean("quit_player", false)) {
            PreferenceStore().saveBoolean("quit_player", false)
            val currentTime: Long = System.currentTimeMillis()
            // A stored 0 means no earlier request, so the throttle is skipped.
            val lastCheckTime: Long = PreferenceStore().getLong("check_notification_permission", 0)
            // ask again at most once every 3 days
            if (lastCheckTime != 0L) {
                ServiceLocator.get(AppConfig::class.java)
                // Three days is 259,200,000 ms; a request made 2 days earlier gives a gap of
                // 172,800,000 ms, which is below the limit, so nothing is asked.
                if (currentTime - lastCheckTime < 3 * 24 * 3600 * 1000) {
                    return
                }
            }
            // The time is stored before the request, so a denied or dismissed prompt still starts
            // a new three-day wait.
            PreferenceStore().saveLong("check_notification_permission", currentTime)

            // The prompt text is read from the application context when available, else from the
            // holder's stored context; with neither, an IllegalStateException is thrown before any
            // request.
            val app = AppContextHolder.app
            val context: Context = if (app != null) {
                app.applicationContext
            } else {
                AppContextHolder.context
                    ?: throw IllegalStateException("ContextProvider not initialized. Call AppContext.init() first.")
            }

            // The callback holds the activity only through a WeakReference, so a pending
            // permission result does not keep a finished activity alive.
            permissionManager.request(
                permissions, context.getString(R.string.notification_permission_tips),
                PushHelper.PermissionResultCallback(WeakReference(activity))
            )
        }
    }

    /**
     * Asks for POST_NOTIFICATIONS through the activity's permission manager; below Android 13,
     * where it is no runtime permission, the user goes out to the notification settings instead.
     */
    override fun requestNotificationPermission(activity: BasicActivity, from: String) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            // The from value is stored as the go-out scene by onGoOut.
            onGoOut(activity, from)
            return
        }
        activity.permissionManager.request(
            arrayOf(Manifest.permission.POST_NOTIFICATIONS), activity.getString(R.string.notification_permission_tips),
            PushHelper.PermissionResultCallback(WeakReference(activity))
        )
    }

    /**
     * Falls back to "unknown" both when the key is absent and when the stored value reads back as
     * null, as after clearGoOutScene.
     */
    override fun getGoOutScene(): String = PreferenceStore().getString("go_out_scene", "unknown") ?: "unknown"

    override fun clearGoOutScene() {
        PreferenceStore().saveString("go_out_scene", null)
    }

    override fun reportPushStatus(context: Context) {
        val storeUtil: KeyValueStore = PreferenceStore()
        // 1: enabled now, 2: enabled at some earlier time, 0: never enabled
        val enabled = if (PushHelper.isEnabled(context)) {
            // had_opened_push is written once and never reset here, so after any report that saw
            // push enabled, a later disabled state reports 2 instead of 0.
            if (!storeUtil.getBoolean("had_opened_push", false)) {
                storeUtil.saveBoolean("had_opened_push", true)
            }
            1
        } else {
            // PushHelper.isOpened also counts as an earlier enable, even when the flag was never
            // stored.
            if (PushHelper.isOpened || storeUtil.getBoolean("had_opened_push", false)) {
                2
            } else {
                0
            }
        }
        // Sends task code 0 with the status; the same value goes to both the success and error
        // handlers, so either outcome knows what was reported.
        NetworkRxUtils.subscribeResult(
            NetworkRxUtils.toSafeSingle(PushApiHolder.api.value.report(ReportDeviceTaskStatusRequest(0, enabled))),
            PushStatusSuccess(enabled), PushStatusError(enabled)
        )
    }

    override fun showCollectPushPermissionDialog(
        activity: FragmentActivity, listener: Runnable?, negativeListener: Runnable?
    ): Boolean {
        // Returns true only when a new dialog was shown; enabled notifications, the seven-day
        // window or an already added dialog all give false.
        if (!PushHelper.isEnabled(activity)) {
            val currentTime: Long = System.currentTimeMillis()
            val lastShowTime: Long = PreferenceStore().getLong("show_collect_push", 0)
            // show at most once every 7 days
            if (lastShowTime != 0L) {
                ServiceLocator.get(AppConfig::class.java)
                // Seven days is 604,800,000 ms; a dialog last shown 8 days ago gives 691,200,000
                // ms, which passes.
                if (currentTime - lastShowTime < 7 * 24 * 3600 * 1000) {
                    return false
                }
            }
            // A fragment under the "PermissionDialog" tag that is not a
            // CollectPushPermissionDialog casts to null and counts as absent.
            val dialog: CollectPushPermissionDialog? =
                activity.supportFragmentManager.findFragmentByTag("PermissionDialog") as? CollectPushPermissionDialog
            if (dialog?.isAdded != true) {
                ReportUtil.report(
                    "alert_pop_up_show",
                    mapOf("pop_up_name" to "notify_permission_application_pop_up", "auth_scene" to "favorite")
                )
                val dialog1: CollectPushPermissionDialog = CollectPushPermissionDialog()
                val args: Bundle = Bundle()
                // A null message keeps the layout's own text, because the dialog only overrides it
                // with a non-empty string.
                args.putString("message", null)
                dialog1.setArguments(args)
                dialog1.positiveListener = PositiveActionListener(listener, 0)
                dialog1.negativeListener = NegativeActionListener(negativeListener, 0)
                dialog1.show(activity.supportFragmentManager, "PermissionDialog")
                // The show time is stored only after show is called, so the seven-day window
                // starts from the actual display.
                PreferenceStore.get().saveLong("show_collect_push", System.currentTimeMillis())
                return true
            }
        }
        return false
    }
}
