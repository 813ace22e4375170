package com.white.light.valvora.webview

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import app.callback.LoginCallback
import app.login.impl.LoginService
import app.network.TestBackend
import app.payment.SequenceCounter
import com.revenuecat.purchases.PlayStoreStandIn
import com.revenuecat.purchases.ProductType
import com.revenuecat.purchases.models.Price
import com.revenuecat.purchases.models.StoreProduct
import com.white.light.popkon.webview.WebViewActivity
import com.white.light.valvora.AppHost
import com.white.light.valvora.jsb.impl.FetchHandler
import com.white.light.valvora.login.model.LoginData
import locator.ServiceLocator
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** The web page screen opened by valvora://webview?url=, and its page-to-app bridge. */
@RunWith(RobolectricTestRunner::class)
class WebViewTest {
    private val page = "http://127.0.0.1:1/h5/task.html"

    private fun open(url: String = page): WebViewActivity {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("valvora://webview?url=" + Uri.encode(url))).setPackage(app.packageName)
        val target = app.packageManager.resolveActivity(intent, 0)!!.activityInfo
        return AppHost.start(intent.setComponent(ComponentName(target.packageName, target.name))) as WebViewActivity
    }

    /** What the page's AndroidBridge.postMessage sends; the answer is the JSBridge.handleCallback script. */
    private fun post(screen: WebViewActivity, handler: String, callbackId: String, data: String): String {
        val bridge = shadowOf(screen.webView).getJavascriptInterface("AndroidBridge") as BridgeWebView.JsInterface
        bridge.postMessage(JSONObject().put("handler", handler).put("callbackId", callbackId).put("data", data).toString())
        ShadowLooper.idleMainLooper()
        return shadowOf(screen.webView).lastEvaluatedJavascript ?: ""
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
        // A closed screen gives its view back to WebViewPool, and the next screen takes it.
        val closed = Robolectric.buildActivity(WebViewActivity::class.java, Intent().putExtra(WebViewActivity.EXTRA_URL, page)).setup()
        val view = closed.get().webView
        closed.destroy()
        assertSame(view, open().webView)
    }

    @Test
    fun aPageCallAnsweredOnReturnOrLaterThroughTheBridgeReachesThePage() {
        val screen = open()
        val web = shadowOf(screen.webView)
        // The page's handleMessage returns its answer.
        post(screen, "callJS", "cb6", "{}")
        web.lastEvaluatedJavascriptCallback.onReceiveValue("\"ok\"")
        ShadowLooper.idleMainLooper()
        assertTrue(web.lastEvaluatedJavascript, web.lastEvaluatedJavascript.contains("cb6") && web.lastEvaluatedJavascript.contains("ok"))
        // The page returns nothing and answers later through AndroidBridge.postMessage.
        val id = Regex("call_\\d+").find(post(screen, "callJS", "cb7", "{}"))!!.value
        web.lastEvaluatedJavascriptCallback.onReceiveValue("null")
        val bridge = web.getJavascriptInterface("AndroidBridge") as BridgeWebView.JsInterface
        bridge.postMessage(JSONObject().put("callbackId", id).put("data", "{\"code\":0,\"message\":\"ok\",\"data\":\"12:00\"}").toString())
        ShadowLooper.idleMainLooper()
        assertTrue(web.lastEvaluatedJavascript, web.lastEvaluatedJavascript.contains("cb7") && web.lastEvaluatedJavascript.contains("12:00"))
    }

    @Test
    fun aPageFetchWhoseAnswerIsNotJsonStillAnswersThePage() {
        TestBackend.server
        val screen = open()
        var answer = post(screen, "fetch", "cb8", "{\"url\":\"h5/task.html\",\"method\":\"GET\"}")
        val end = System.currentTimeMillis() + 10_000
        while (!answer.contains("cb8") && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(); Thread.sleep(20)
            answer = shadowOf(screen.webView).lastEvaluatedJavascript ?: ""
        }
        assertTrue(answer, answer.contains("cb8") && answer.contains("httpStatus\\\":200"))
    }

    @Test
    fun aLinkToAPageOutsideTheAppLoadsNothingInTheBridgedView() {
        val outside = "https://elsewhere.test/page.html"
        assertNotEquals(outside, shadowOf(open(outside).webView).lastLoadedUrl)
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

    @Test
    fun pageRechargeBuysThroughTheOrderFlowAndAnUnpaidPurchaseAnswersCancel() {
        val server = TestBackend.server
        var session: LoginData? = null
        ServiceLocator.get(LoginService::class.java)!!.loginByAccount("firebase-id-token", "noah@valvora.test", true,
            object : LoginCallback<LoginData> {
                override fun onResult(result: LoginData?) { session = result }
                override fun onError(code: Int, message: String?) = Unit
            })
        SequenceCounter.counter.set(0)
        PlayStoreStandIn.reset()
        PlayStoreStandIn.addProduct(StoreProduct("valvora.coins.500", ProductType.INAPP, Price("$8.99", 8_990_000, "USD")))
        val screen = open()
        val end = System.currentTimeMillis() + 15_000
        while (session == null && System.currentTimeMillis() < end) { ShadowLooper.idleMainLooper(); Thread.sleep(20) }
        val coins = server.backend.users["u_5002"]!!.coins
        var answer = post(screen, "recharge", "cb4", "{\"productId\":\"coins_500\",\"thirdProductId\":\"valvora.coins.500\",\"paywallId\":\"7\"}")
        while (!answer.contains("cb4") && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(); Thread.sleep(20)
            answer = shadowOf(screen.webView).lastEvaluatedJavascript ?: ""
        }
        assertTrue(answer, answer.contains("cb4") && answer.contains("\\\"status\\\":\\\"cancel\\\""))
        assertTrue(server.requests.toString(), "POST commerce/order/create/v1" in server.requests)
        assertEquals(coins, server.backend.users["u_5002"]!!.coins)
    }
}
