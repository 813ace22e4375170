/*
 * Receives callbacks from the push SDK; most of them only log. onNotificationOpened does the real
 * work: it parses the notification's extra JSON into a string map and reads its jump_url. It then
 * passes that link, with module_name set to push_popup, through DeepLinkTemplate and starts
 * DeepLinkActivity in a new task. When ActivityTracker reports no current activity, it also
 * records a click_push_msg event with the link, or with an empty string when none was found.
 */
package com.white.light.valvora.push

import android.content.Context
import android.net.Uri
import android.content.Intent
import com.alibaba.sdk.android.push.MessageReceiver
import com.alibaba.sdk.android.push.notification.CPushMessage
import com.white.light.popkon.deeplink.DeepLinkActivity
import appcontext.ActivityTracker
import app.log.Logger3 as Logger
import org.json.JSONException
import org.json.JSONObject
import app.deeplink.DeepLinkTemplate
import tracking.EventTracker

class CustomMessageReceiver : MessageReceiver() {


    /**
     * Data messages produce no UI here; they are only logged.
     */
    override fun onMessage(p0: Context?, p1: CPushMessage?) {
        Logger.info("CustomMessageReceiver", "onMessage p1 $p1")
    }

    override fun onNotification(
        p0: Context?,
        p1: String?,
        p2: String?,
        p3: Map<String, String>?
    ) {
        Logger.info(TAG, "onNotification p1: $p1, p2:$p2, p3:$p3")
    }

    override fun onNotificationClickedWithNoAction(
        p0: Context?,
        p1: String?,
        p2: String?,
        p3: String?
    ) {
        Logger.info(TAG, "onNotificationClickedWithNoAction")
    }

    override fun onNotificationOpened(
        p0: Context?,
        p1: String?,
        p2: String?,
        p3: String?
    ) {
        Logger.log(
            TAG,
            12,
            "onNotificationOpened  p1: $p1, p2:$p2, p3:$p3",
            false
        )
        // With a null context nothing runs, so neither the launch nor the tracking event happens.
        p0?.let { context ->
            var deepLink: String? = null
            var params: Map<String, String> = HashMap()

            if (p3 != null) {
                try {
                    // optString stores every value as text, so {"jump_url":"x","n":3} gives n="3".
                    val jsonObject = JSONObject(p3)
                    val paramsMap = HashMap<String, String>()
                    jsonObject.keys().forEach { key ->
                        paramsMap[key] = jsonObject.optString(key)
                    }
                    params = paramsMap
                    // A missing jump_url key leaves deepLink null, so no activity is started.
                    deepLink = params["jump_url"]
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            if (deepLink == null) {
                // The empty string is only passed to tracking; no launch follows on this branch.
                deepLink = ""
            } else {
                try {
                    Logger.log(TAG, 12, "onNotificationOpened deepLink=${deepLink}", false)
                    val url = DeepLinkTemplate.buildUrl(deepLink, mapOf("module_name" to "push_popup"))
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    // setClass sends the VIEW intent to DeepLinkActivity directly instead of
                    // letting the system resolve the URI.
                    intent.setClass(context, DeepLinkActivity::class.java)
                    // A receiver context is not an activity, so Android requires NEW_TASK to start
                    // an activity from it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            // Tracking runs whether or not the launch succeeded.
            if (ActivityTracker.currentActivity() == null) {
                EventTracker.track("click_push_msg", deepLink)
            }
        }

    }

    override fun onNotificationReceivedInApp(
        p0: Context?,
        p1: String?,
        p2: String?,
        p3: Map<String, String>?,
        p4: Int,
        p5: String?,
        p6: String?
    ) {
        Logger.info("CustomMessageReceiver", "onNotificationReceivedInApp")
    }

    override fun onNotificationRemoved(p0: Context?, p1: String?) {
        Logger.info("CustomMessageReceiver", "onNotificationRemoved")
    }


    companion object {
        private const val TAG = "CustomMessageReceiver"
    }
}
