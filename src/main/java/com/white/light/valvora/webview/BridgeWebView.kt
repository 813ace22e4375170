/*
 * Hosts pages in a WebView and runs a JSON message bridge between their JavaScript and native
 * handlers. Page messages arrive through the AndroidBridge interface, move to the UI thread and
 * reach handleJsMessage. That method either runs a registered JSBridgeHandler and answers through
 * dispatchCallback, or completes a callJS request waiting in jsCallbacks. For each callJS with a
 * callback, the immediate script result, the page's later reply and a ten-second timeout race, and
 * whichever first takes the entry out of jsCallbacks is the only one that answers. Page loads,
 * errors and bridge calls feed WebViewMetricsReporter, and destroy tears everything down.
 */
package com.white.light.valvora.webview

import appcontext.AppContextHolder as AppHolder
import com.white.light.valvora.R
import services.AppServices
import com.google.gson.reflect.TypeToken
import app.log.Logger3
import services.HostSwitcher
import locator.ServiceLocator
import util.toLogString
import com.google.gson.Gson
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import org.json.JSONObject
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import java.lang.ref.WeakReference

/**
 * Construction runs setupWebView at once, so every instance has JavaScript, the AndroidBridge
 * interface and both clients in place before any page is loaded.
 */
class BridgeWebView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : WebView(context, attrs, defStyleAttr), JSBridge {

    private val TAG = "BridgeWebView"

    private val gson = Gson()

    /**
     * Handlers that pages can call by name; registering the same name again replaces the earlier
     * handler, and destroy empties the map.
     */
    private val messageHandlers = mutableMapOf<String, JSBridgeHandler>()
    /**
     * callJS requests awaiting a page reply, keyed by callback id; each reply path acts only on an
     * entry it still finds here, so an entry is answered at most once.
     */
    private val jsCallbacks = mutableMapOf<String, PendingJsCallback>()
    /**
     * Bound to the main looper, so callJS timeouts run on the UI thread; destroy removes every one
     * still pending.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Grows on every callJS call, with or without a callback, giving ids call_0, call_1 and so on.
     */
    private var uniqueId = 0

    // 标记页面是否已销毁，防止在页面关闭后执行JavaScript
    @Volatile
    private var isDestroyed = false

    // 标记JSBridge是否已注入
    private var isJsBridgeInjected = false

    /**
     * Told only about main-frame network errors, so it can show an error page for the failing URL.
     */
    private var mListener: ReceiverErrorListener? = null
    /**
     * When null, page lifecycle events are dropped, while bridge-call traces still go to
     * WebViewMetricsReporter directly.
     */
    private var metricsSession: WebViewMetricsReporter.PageSession? = null

    init {
        setupWebView()
    }

    fun setReceiverErrorListener(listener: ReceiverErrorListener) {
        mListener = listener
    }

    /**
     * Must be set before loadUrl for the load request to be recorded, since both loadUrl overrides
     * report only when a session is present.
     */
    internal fun setMetricsSession(session: WebViewMetricsReporter.PageSession) {
        metricsSession = session
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        // JavaScript must be on for the bridge to work; zoom is allowed by gesture while the
        // on-screen zoom buttons stay hidden.
        settings.run {
            javaScriptEnabled = true
            domStorageEnabled = true
            setSupportZoom(true)
            builtInZoomControls = true
            displayZoomControls = false
        }

        setBackgroundColor(AppHolder.application.getColor(R.color.halfTransparent))

        // 启用触摸事件
        isFocusable = true
        isFocusableInTouchMode = true
        isClickable = true
        isLongClickable = true

        // The focus calls run in this order and end with the view holding focus in touch mode.
        requestFocus()

        // 清除之前的触摸状态
        clearFocus()
        requestFocusFromTouch()

        // 添加 JavaScript 接口
        addJavascriptInterface(JsInterface(), "AndroidBridge")

        // BridgeWebViewClient handles navigation, errors and host rewriting; the chrome client
        // only watches load progress.
        setWebViewClient(BridgeWebViewClient())
        setWebChromeClient(object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // onProgressChanged fires repeatedly, so injectJSBridge may be called many times
                // per load and starts by checking isJsBridgeInjected.
                if (newProgress > 80) {
                    injectJSBridge()
                }
            }
        })
    }

    // 注入 JS Bridge 到网页
    private fun injectJSBridge() {
        if (isJsBridgeInjected) return
        val appServices =
            ServiceLocator.get<AppServices>(AppServices::class.java)

    }

    // 增强的 WebViewClient
    inner class BridgeWebViewClient : WebViewClient() {
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            metricsSession?.onPageStarted(url)
            injectJSBridge()
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            metricsSession?.onPageFinished(url)
        }

        override fun onPageCommitVisible(view: WebView?, url: String?) {
            super.onPageCommitVisible(view, url)
            metricsSession?.onFirstContentVisible(url)
        }

        /**
         * Runs for the main frame and every sub-resource; only main-frame failures reach the
         * metrics and the error view, while sub-resource failures are just logged.
         */
        override fun onReceivedError(
            view: WebView?, request: WebResourceRequest?, error: WebResourceError?
        ) {
            super.onReceivedError(view, request, error)
            // A missing request or error falls back to "unknown", -1 and "Unknown error", so the
            // log and metrics still get values.
            val url = request?.url?.toString() ?: "unknown"
            val errorCode = error?.errorCode ?: -1
            val description = error?.description?.toString() ?: "Unknown error"
            val isMainFrame = request?.isForMainFrame ?: false

            Logger3.d(TAG, 12, "onReceivedError---url: $url" + "\nerrorCode: $errorCode" + "\ndescription: $description" + "\nisMainFrame: $isMainFrame", onlineDebug = false)

            if (isMainFrame) {
                metricsSession?.onMainFrameError(url, "web_resource_error", errorCode, description)
            }

            Logger3.error(
                TAG,
                "onReceivedError---description: $description"
            )

            // For example, a failed image request leaves the page as it is, while a failed main
            // document shows the error view after its metrics are recorded.
            if (isMainFrame) {
                mListener?.showErrorView(url)
            }
        }

        /**
         * HTTP error statuses never show the error view; a main-frame one, such as a 404 for the
         * page itself, only records its status code and reason phrase.
         */
        override fun onReceivedHttpError(
            view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?
        ) {
            super.onReceivedHttpError(view, request, errorResponse)
            val url = request?.url?.toString() ?: "unknown"
            val statusCode = errorResponse?.statusCode ?: -1
            val reasonPhrase = errorResponse?.reasonPhrase ?: "Unknown"
            val isMainFrame = request?.isForMainFrame ?: false
            val mimeType: String? = errorResponse?.mimeType
            val encoding: String? = errorResponse?.encoding
            val responseHeaders: MutableMap<String, String>? = errorResponse?.responseHeaders
            Logger3.d(TAG, 12, "onReceivedHttpError---url: $url" + "\nstatusCode: $statusCode" + "\nreasonPhrase: $reasonPhrase" + "\nisMainFrame: $isMainFrame" + "\nmimeType: $mimeType" + "\nencoding: $encoding" + "\nheaders: ${responseHeaders}", onlineDebug = false)

            if (isMainFrame) {
                metricsSession?.onMainFrameError(url, "http_error", statusCode, reasonPhrase)
            }
        }

        /**
         * Returning true cancels the WebView's own navigation; this happens for jsbridge links and
         * for URLs that are rewritten and reloaded here.
         */
        override fun shouldOverrideUrlLoading(
            view: WebView?,
            request: WebResourceRequest?
        ): Boolean {
            // 处理自定义 scheme
            if (request?.url?.scheme == "jsbridge") {
                handleCustomScheme(request.url)
                return true
            }


            var hostValue: String? = null
            // With no HostSwitcher registered or a blank environment value, navigation proceeds
            // unchanged.
            val switchHostFun = ServiceLocator.get(HostSwitcher::class.java) as HostSwitcher?
            when (switchHostFun  ) {
                is HostSwitcher -> {
                    hostValue = switchHostFun.envValue()?.trim()
                }
                else -> {
                    hostValue = null
                }
            }


            val originUrl = request?.url?.toString().orEmpty()
            if (hostValue.isNullOrBlank() || originUrl.isBlank()) {
                return super.shouldOverrideUrlLoading(view, request)
            }

            // An unchanged result means the host did not match or the test host is off, so the
            // original navigation goes ahead.
            val rewrittenUrl = rewriteHyviewHostIfNeeded(originUrl)
            if (rewrittenUrl == originUrl) {
                return super.shouldOverrideUrlLoading(view, request)
            }

            val headers = mapOf("x-env-fe" to hostValue)
            // When view is this BridgeWebView, this goes through the two-argument loadUrl
            // override, so the metrics session also records the rewritten load.
            view?.loadUrl(rewrittenUrl, headers)
            return true
        }
    }

    /**
     * Swaps only the host, keeping scheme, path and query; a URL OkHttp cannot parse, any other
     * host, or a missing or disabled HostSwitcher returns the input unchanged.
     */
    private fun rewriteHyviewHostIfNeeded(urlString: String): String {
        val parsed = urlString.toHttpUrlOrNull() ?: return urlString
        if (parsed.host != "web.app.example") {
            return urlString
        }
        val switchHostFun = ServiceLocator.get(HostSwitcher::class.java) as HostSwitcher?
        when (switchHostFun  ) {
            is HostSwitcher -> {
                if (!switchHostFun.isTestHostEnabled()) {
                    return urlString
                }
            }
            else -> {
                return urlString
            }
        }

        return parsed.newBuilder().host("web-staging.app.example").build().toString()
    }

    // 处理自定义 scheme 跳转 eg. jsbridge://getToken?callbackId=123
    private fun handleCustomScheme(uri: Uri) {
    }

    // 处理 JS 消息 JSRequest(ping, {"key1":""})
    private fun handleJsMessage(message: String) {
        // Any parse error, such as a missing data field or non-JSON text, is caught and logged, so
        // a bad page message never throws on the UI thread.
        try {
            val json = JSONObject(message)
            // Messages without callbackId are ignored; with one, a handler field marks a
            // page-to-native call, and its absence marks the page's reply to an earlier callJS.
            if (json.has("callbackId")) {
                val callbackId = json.getString("callbackId") // EG. "cb1"
                val data = json.getString("data") // EG. {"data":"12","action":"callback","callbackId":"cb1"}
                val isError = json.optBoolean("isError", false) // EG. false
                Logger3.d("JSBridge", 12, "handleJsMessage #data: ${data}, callbackId: $callbackId, isError: ${isError}", onlineDebug = false)
                if (json.has("handler")){
                    val handlerNanme = json.getString("handler") // EG. "ping"
                    Logger3.d("JSBridge", 12, "handleJsMessage #handlerNanme: ${handlerNanme}", onlineDebug = false)
                    // Starts a trace for the native call; it is ended either below when the
                    // handler is missing or by NativeCallCallback.
                    val trace = WebViewMetricsReporter.onCallNativeStart(url, handlerNanme, hasCallback = true)
                    val handler = messageHandlers[handlerNanme]
                    if (handler == null) {
                        // An unknown handler name is answered at once as an error with code -1, so
                        // the page's callback still fires.
                        val errorResult = JSCallbackResult(code = -1, message = "方法未找到")
                        WebViewMetricsReporter.reportBridgeCallEnd(
                            trace,
                            success = false,
                            errorCode = errorResult.code,
                            errorMessage = errorResult.message
                        )
                        dispatchCallback(callbackId, errorResult, isError = true)
                        return
                    }
                    // 执行JS 对应的Handler的handle函数
                    handler.handle(
                        data,
                        NativeCallCallback(WeakReference(this), callbackId, trace)
                    )
                }else{
                    // 取出对应的 jsCallbacks的callback
                    val msgData = Gson().fromJson<JSCallbackResult>(json.getString("data"), TypeToken.get(JSCallbackResult::class.java))
                    // The data field must itself be a JSON string holding a JSCallbackResult,
                    // which Gson parses into code, message and data.
                    Logger3.d("JSBridge", 12, "handleJsMessage #data: $msgData", onlineDebug = false)

                    // Replies for ids no longer pending, such as ones that already timed out or
                    // were answered by the immediate script result, are dropped silently.
                    jsCallbacks[callbackId]?.let { pendingCallback ->
                        WebViewMetricsReporter.reportBridgeCallEnd(
                            trace = pendingCallback.trace,
                            success = !isError,
                            errorCode = msgData.code,
                            errorMessage = msgData.message
                        )
                        // isError picks onError or onResult, and the entry is removed afterwards
                        // so a repeated reply for the same id is ignored.
                        if (isError) pendingCallback.callback.onError(msgData)
                        else pendingCallback.callback.onResult(msgData)
                        jsCallbacks.remove(callbackId)
                    }
                }
            }
        } catch (e: Exception) {
            Logger3.error("JSBridge", "e: ${e.toLogString()}")
        }
    }

    /**
     * Given to a native handler as its reply channel; it holds the view only weakly, and it
     * reports metrics even when the reply can no longer be delivered.
     */
    class NativeCallCallback internal constructor(
        private val webViewRef: WeakReference<BridgeWebView>,
        private val callbackId: String,
        private val trace: WebViewMetricsReporter.BridgeCallTrace
    ) : JSBridgeCallback {
        override fun onResult(result: JSCallbackResult) {
            WebViewMetricsReporter.reportBridgeCallEnd(
                trace = trace,
                success = true,
                errorCode = result.code,
                errorMessage = result.message
            )
            val webView = webViewRef.get()
            // Delivery is skipped when the view is collected or destroyed, or its Activity is
            // finishing, so no script runs on a dead page.
            if (webView != null && !webView.isDestroyed && !webView.isActivityFinish()) {
                webView.dispatchCallback(
                    callbackId = callbackId, data = result, isError = false
                )
            }
        }

        override fun onError(error: JSCallbackResult) {
            WebViewMetricsReporter.reportBridgeCallEnd(
                trace = trace,
                success = false,
                errorCode = error.code,
                errorMessage = error.message
            )
            val webView = webViewRef.get()
            if (webView != null && !webView.isDestroyed && !webView.isActivityFinish()) {
                webView.dispatchCallback(
                    callbackId = callbackId, data = error, isError = true
                )
            }
        }
    }

    // 注册处理器
    override fun registerHandler(handlerName: String, handler: JSBridgeHandler) {
        messageHandlers[handlerName] = handler
    }

    // 移除处理器
    override fun unregisterHandler(handlerName: String) {
        messageHandlers.remove(handlerName)
    }

    // 清理所有处理器
    fun clearHandler() {
        messageHandlers.clear()
    }

    // 调用 JavaScript 方法
    override fun callJS(method: String, data: Any?, callback: JSBridgeCallback?) {

        val callbackId = "call_${uniqueId++}"
        val trace = WebViewMetricsReporter.onCallJsStart(
            pageUrl = url,
            method = method,
            hasCallback = callback != null
        )
        // Only calls with a callback are tracked, timed and sent with a callbackId; the others go
        // out as a plain method and data pair.
        callback?.let {
            jsCallbacks[callbackId] = PendingJsCallback(it, trace)
            // 设置超时处理
            handler.postDelayed({
                 // After 10000 ms a still-pending call fails with code -1001; remove makes this do
                 // nothing when a reply came first.
                 jsCallbacks.remove(callbackId)?.let { pending ->
                     val errorResult = JSCallbackResult(code = -1001, message = "接口超时")
                     WebViewMetricsReporter.reportBridgeCallEnd(
                         trace = pending.trace,
                         success = false,
                         errorCode = errorResult.code,
                         errorMessage = errorResult.message
                     )
                     pending.callback.onError(errorResult)
                 }
            }, 10000)
            // With a callback, the data is wrapped in a JSCallbackResult with code 0 and message
            // success before sending.
            val map = mapOf(
                "method" to method,
                "data" to JSCallbackResult(code = 0, message = "success", data = data),
                "callbackId" to callbackId
            )

            // JSONObject.quote then turns this JSON into a JS string literal, so the page receives
            // text to parse rather than raw code.
            val json = Gson().toJson(map)

            // 转义为合法的 JS 字符串字面量
            val jsCode = "javascript:JSBridge.handleMessage(" + JSONObject.quote(json) + ")"

            // A script return value other than null or "null" resolves the call at once as success
            // carrying that value; otherwise the entry waits for postMessage or the timeout.
            evaluateJavascript(jsCode) { result ->
                Logger3.d("JSBridge", 12, "evaluateJavascript result: $result", onlineDebug = false)
                // A page that answers later through postMessage returns nothing here.
                if (result != null && result != "null") jsCallbacks.remove(callbackId)?.let { pending ->
                    WebViewMetricsReporter.reportBridgeCallEnd(trace = pending.trace, success = true, errorCode = 0, errorMessage = "success")
                    pending.callback.onResult(
                        JSCallbackResult(code = 0, message = "success", data = result)
                    )
                }
            }
            Logger3.d("JSBridge", 12, "callJS: method=$method, callbackId=$callbackId", onlineDebug = false)
            // Returns so the no-callback path below does not send the message a second time.
            return
        }
        val map = mapOf(
            "method" to method,
            "data" to data
        )

        // This path builds its JSON with JSONObject instead of Gson, so data is converted by
        // JSONObject's own wrapping rules.
        val json = JSONObject(map).toString()

        // 转义为合法的 JS 字符串字面量
        val jsCode = "javascript:JSBridge.handleMessage(" + JSONObject.quote(json) + ")"

        evaluateJavascript(jsCode, null)
        Logger3.d("JSBridge", 12, "callJS: method=$method (no callback)", onlineDebug = false)
    }

    // 调用 Natvie, 这是一个fake的方法, 真实业务Native 回调事件通过registerHandler注册
    override fun callNative(method: String, data: String, callback: String) {
        // Only shows a short toast with the arguments; page calls reach native code through
        // postMessage and registered handlers instead.
        Toast.makeText(
            context, "callNative: $method, $data, $callback", Toast.LENGTH_SHORT
        ).show()
    }

    // 分发回调
    private fun dispatchCallback(callbackId: String, data: Any, isError: Boolean) {
        // The reply envelope of callbackId, data and isError is serialized by Gson, then quoted
        // into a string for JSBridge.handleCallback.
        val jsCode = "javascript:JSBridge.handleCallback(" + JSONObject.quote(
            gson.toJson(
                JSCallback(
                    callbackId = callbackId, data = data, isError = isError
                )
            )
        ) + ")"
        Logger3.d("JSBridge", 12, "dispatchCallback script: $jsCode", onlineDebug = false)
        evaluateJavascript(jsCode) { result ->
            Logger3.d("JSBridge", 12, "dispatchCallback onReceiveValue $result", onlineDebug = false)
        }
    }

    /**
     * Both loadUrl overloads record the request in the metrics session before loading, when a
     * session is set.
     */
    override fun loadUrl(url: String) {
        metricsSession?.onLoadRequested(url)
        super.loadUrl(url)
    }

    override fun loadUrl(url: String, additionalHttpHeaders: Map<String, String?>) {
        metricsSession?.onLoadRequested(url)
        super.loadUrl(url, additionalHttpHeaders)
    }

    /**
     * isDestroyed is set first so NativeCallCallback stops dispatching, and pending timeouts are
     * removed so no onError runs after teardown.
     */
    override fun destroy() {
        // 标记已销毁，防止异步回调执行JavaScript
        isDestroyed = true

        // Pending callJS callbacks are dropped without being told, and registered handlers are
        // released.
        jsCallbacks.clear()
        messageHandlers.clear()
        mListener = null
        metricsSession = null

        // 清理 Handler
        handler.removeCallbacksAndMessages(null)

        // The page loses the AndroidBridge object before the WebView itself is destroyed.
        removeJavascriptInterface("AndroidBridge")

        // 停止加载
        stopLoading()

        // 清除所有视图
        removeAllViews()

        super.destroy()
    }

    /**
     * Only an Activity context can count as finished; any other context, such as the application
     * context, always returns false.
     */
    private fun isActivityFinish(): Boolean {
        return context is Activity && ((context as Activity).isDestroyed || (context as Activity).isFinishing)
    }

    // JSCallback 对象 (注意到: {"callbackId":"cb1","data":{"action":"callbackId","callbackId":"cb1","data":"12"},"isError":false})
    internal data class JSCallback(
        val callbackId: String, val data: Any, val isError: Boolean
    )

    // JSRequest 对象 (注意到: {"data":"{\"data\":\"12\",\"action\":\"callback\",\"callbackId\":\"cb1\"}","method":"ping"})
    internal data class JSRequest(
        val method: String, val data: String
    )

    /**
     * Pairs a callJS callback with its metrics trace so that whichever path completes the call
     * ends the same trace.
     */
    data class PendingJsCallback(
        val callback: JSBridgeCallback,
        val trace: WebViewMetricsReporter.BridgeCallTrace
    )

    // JavaScript 接口类
    inner class JsInterface {
        /**
         * Called by the page on a WebView background thread; messages are dropped once the
         * Activity is finishing.
         */
        @JavascriptInterface
        fun postMessage(message: String) {
            if (isActivityFinish()){
                return
            }
            // post queues handleJsMessage on this view's UI thread, where callJS timeouts and
            // replies also use the callback maps.
            post {
                handleJsMessage(message)
            }
        }
    }
}
