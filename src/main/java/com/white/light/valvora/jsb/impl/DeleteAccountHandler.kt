/*
 * Handles the page's account-deletion request through the registered `LoginService`. The service
 * is tied to the activity's lifecycle when the activity is an `AppCompatActivity`. On success it
 * refreshes the floating window through the event bus and replies 0. On failure it replies -4 with
 * the service message; both replies carry a `DelAccountResult` flag.
 */
package com.white.light.valvora.jsb.impl

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import eventbus.EmptyEvent
import eventbus.EventBus
import eventbus.EventType
import lifecyclescope.LifecycleScope
import com.white.light.valvora.login.model.LoginData
import com.white.light.valvora.webview.JSBridgeCallback
import com.white.light.valvora.webview.JSBridgeHandler
import com.white.light.valvora.webview.JSCallbackResult
import java.lang.ref.WeakReference
import locator.ServiceLocator
import app.callback.LoginCallback
import app.login.impl.LoginService

class DeleteAccountHandler(val activityRef: WeakReference<Activity>):JSBridgeHandler {
    /**
     * Payload sent back to JS; `success` mirrors which callback branch ran.
     */
    data class DelAccountResult(val success:Boolean)
    override fun handle(
        data: String,
        callback: JSBridgeCallback
    ) {
        /**
         * A collected activity, or one that is not an `AppCompatActivity`, yields a null lifecycle
         * scope.
         */
        val lifecycleOwner = activityRef.get() as? AppCompatActivity
        ServiceLocator.get(LoginService::class.java)?.bindDeleteAccount(
            lifecycleScope = lifecycleOwner?.lifecycle?.let{
                LifecycleScope.from(it)
            },
            object : LoginCallback<LoginData> {
                override fun onResult(data: LoginData?) {
                    // The event is published before the JS callback is answered.
                    EventBus.instance.publish(EventType.REFRESH_FLOATING_WINDOW, EmptyEvent)
                    callback.onResult(
                        JSCallbackResult(
                            0,
                            "success",
                            DelAccountResult(true)
                        )
                    )
                }

                override fun onError(code: Int, msg: String?) {
                    callback.onError(
                        JSCallbackResult(
                            -4, msg,
                            DelAccountResult(false)
                        )
                    )
                }
            }
        )
    }
}
