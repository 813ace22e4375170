package com.white.light.valvora.jsb.impl

import ad.rewarded.RewardedAdListener
import ad.rewarded.RewardedAdLoader2
import android.app.Activity
import com.white.light.valvora.webview.JSBridgeCallback
import com.white.light.valvora.webview.JSBridgeHandler
import com.white.light.valvora.webview.JSCallbackResult
import locator.ServiceLocator
import org.json.JSONObject
import java.lang.ref.WeakReference

/**
 * The page's "showAd": shows the rewarded ad of {triggerEvent, extras} on the web page's activity
 * and answers once the ad closes, with whether the reward was earned.
 */
class ShowRewardAdHandler(private val activityRef: WeakReference<Activity>) : JSBridgeHandler {
    override fun handle(params: String, callback: JSBridgeCallback) {
        try {
            val json = JSONObject(params)
            val triggerEvent = json.optString("triggerEvent")
            if (triggerEvent.isEmpty()) {
                callback.onError(JSCallbackResult(-3, "triggerEvent字段不能为空"))
                return
            }
            val activity = activityRef.get()
            val ads = ServiceLocator.get(RewardedAdLoader2::class.java)
            if (activity == null || ads == null) {
                callback.onError(JSCallbackResult(-4, "ad not available"))
                return
            }
            val extras = json.optJSONObject("extras")?.let { jsonObjectToMap(it) }
            ads.showAd(activity, triggerEvent, extras, object : RewardedAdListener {
                private var earned = false

                override fun onEarned(rewardType: String?, amount: Int) {
                    earned = true
                }

                override fun onAdShowedFull() {}

                override fun onAdDismissed() {
                    callback.onResult(JSCallbackResult(0, "success", mapOf("rewarded" to earned)))
                }

                override fun onAdFailedToShow(code: Int, message: String) {
                    callback.onError(JSCallbackResult(code, message))
                }
            })
        } catch (e: Exception) {
            callback.onError(JSCallbackResult(-4, e.message.toString()))
        }
    }
}
