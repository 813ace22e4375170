package com.white.light.valvora.webview

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import com.white.light.popkon.webview.WebViewActivity
import com.white.light.valvora.AppHost
import com.white.light.valvora.jsb.impl.FetchHandler
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** The web page screen opened by valvora://webview?url=, and its page-to-app bridge. */
@RunWith(RobolectricTestRunner::class)
class WebViewTest {
    private val page = "http://127.0.0.1:1/h5/task.html"

    private fun open(): WebViewActivity {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("valvora://webview?url=" + Uri.encode(page))).setPackage(app.packageName)
        val target = app.packageManager.resolveActivity(intent, 0)!!.activityInfo
        return AppHost.start(intent.setComponent(ComponentName(target.packageName, target.name))) as WebViewActivity
    }

    /** What the page's AndroidBridge.postMessage sends; the answer is the JSBridge.handleCallback script. */
    private fun post(screen: WebViewActivity, handler: String, callbackId: String, data: String): String {
        val bridge = shadowOf(screen.webView).getJavascriptInterface("AndroidBridge") as BridgeWebView.JsInterface
        bridge.postMessage(JSONObject().put("handler", handler).put("callbackId", callbackId).put("data", data).toString())
        ShadowLooper.idleMainLooper()
        return shadowOf(screen.webView).lastEvaluatedJavascript
    }

    @Test
    fun pageMessageReachesHandlerAndStorageAnswersTheCallback() {
        val screen = open()
        assertEquals(page, shadowOf(screen.webView).lastLoadedUrl)
        assertTrue(post(screen, "setStorage", "cb1", "{\"key\":\"k\",\"value\":\"v1\"}").contains("cb1"))
        val answer = post(screen, "getStorage", "cb2", "{\"key\":\"k\"}")
        assertTrue(answer, answer.startsWith("javascript:JSBridge.handleCallback(") && answer.contains("cb2") && answer.contains("v1"))
        val unknown = post(screen, "nope", "cb3", "{}")
        assertTrue(unknown, unknown.contains("cb3") && unknown.contains("-1"))
    }

    @Test
    fun fetchToAnotherOriginIsRefused() {
        var code = 0
        FetchHandler().handle("{\"url\":\"https://other.example/v1/x\",\"method\":\"GET\"}", object : JSBridgeCallback {
            override fun onResult(result: JSCallbackResult) {}
            override fun onError(result: JSCallbackResult) { code = result.code }
        })
        assertEquals(-3, code)
    }
}
