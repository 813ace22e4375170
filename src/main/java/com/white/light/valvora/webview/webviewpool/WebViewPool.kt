/*
 * Hands out BridgeWebView instances from a pool of at most poolSize views kept on the main thread.
 * init clamps the size, empties the pool and registers a one-shot idle handler. After the first
 * idle moment plus one second, views are created one every 300 ms until the pool is full. obtain
 * takes the oldest pooled view or builds a new one, and recycle cleans a view back in or destroys
 * it when the pool is full. obtain, recycle and clear throw off the main thread, while init and
 * preloadOne repost themselves to it.
 */
package com.white.light.valvora.webview.webviewpool

import appcontext.AppContextHolder
import android.os.Handler
import android.os.Looper
import android.os.MessageQueue
import com.white.light.valvora.webview.BridgeWebView

/**
 * WebView 池：在主线程空闲时预创建 BridgeWebView 实例
 */
object WebViewPool {

    private const val TAG = "WebViewPool"

    private const val DEFAULT_POOL_SIZE = 2
    private const val IDLE_INIT_DELAY_MS = 1000L

    /**
     * Not synchronized, so every method that touches it must run on the main looper.
     */
    private val pool = mutableListOf<BridgeWebView>()
    private val handler = Handler(Looper.getMainLooper())

    private var idleHandler: MessageQueue.IdleHandler? = null
    private var poolSize = DEFAULT_POOL_SIZE
    /**
     * Set once the idle preload ends, and reset by clear so a later init preloads again.
     */
    private var isInitialized = false

    // ------------------------- 公共 API -------------------------

    fun init(size: Int = DEFAULT_POOL_SIZE) {
        if (!isMainThread()) {
            handler.post { init(size) }
            return
        }

        // For example, init(0) gives 1 and init(5) gives 3.
        poolSize = size.coerceAtLeast(1).coerceAtMost(3)
        // Destroys any pooled views first, so calling init again rebuilds the pool from empty.
        clear()
        registerIdleHandler()
    }

    fun obtain(): BridgeWebView {
        checkMainThread()

        return if (pool.isNotEmpty()) {
            // Takes the oldest view first and requests focus on it, since cleanupWebView cleared
            // its focus.
            pool.removeAt(0).also(::prepareWebView)
        } else {
            createNewWebView()
        }
    }

    fun recycle(webView: BridgeWebView) {
        checkMainThread()

        // Destroying the extra view keeps the pool from growing past poolSize.
        if (pool.size >= poolSize) {
            safeDestroy(webView)
            return
        }

        cleanupWebView(webView)
        pool.add(webView)
    }

    fun clear() {
        checkMainThread()

        pool.forEach { safeDestroy(it) }
        pool.clear()
        isInitialized = false
    }

    fun preloadOne() {
        if (!isMainThread()) {
            handler.post { preloadOne() }
            return
        }

        if (pool.size >= poolSize) return

        pool.add(createNewWebView().also(::cleanupWebView))
    }

    // ------------------------- 内部实现 -------------------------

    private fun initializeInIdle() {
        checkMainThread()

        if (isInitialized) {
            return
        }

        var initCount = 0

        val initTask = object : Runnable {
            override fun run() {
                // Stops early when obtain, recycle or preloadOne has already filled the pool.
                if (initCount >= poolSize || pool.size >= poolSize) {
                    isInitialized = true
                    removeIdleHandler()
                    return
                }

                val webView = createNewWebView().also(::cleanupWebView)
                pool.add(webView)

                initCount++
                if (initCount < poolSize) {
                    // Each creation runs as its own message 300 ms apart, so one pass never builds
                    // every view at once.
                    handler.postDelayed(this, 300L)
                } else {
                    isInitialized = true
                    removeIdleHandler()
                }
            }
        }

        handler.post(initTask)
    }

    private fun registerIdleHandler() {
        // A second init while a handler is registered adds no duplicate.
        if (idleHandler != null) return

        // 主线程空闲时延迟启动预创建；返回 false 表示只触发一次
        val idleCheck = MessageQueue.IdleHandler {
            // Preloading starts IDLE_INIT_DELAY_MS after the first idle moment rather than during
            // it.
            handler.postDelayed({ initializeInIdle() }, IDLE_INIT_DELAY_MS)
            false
        }
        // Looper.myQueue is the main queue here, because init switches to the main thread before
        // calling this.
        Looper.myQueue().addIdleHandler(idleCheck)
        idleHandler = idleCheck
    }

    private fun removeIdleHandler() {
        idleHandler?.let {
            Looper.myQueue().removeIdleHandler(it)
            idleHandler = null
        }
    }

    private fun createNewWebView(): BridgeWebView {
        // Uses the dramaApplication context first, then application, and throws
        // IllegalStateException when neither is set.
        val context = AppContextHolder.dramaApplication?.applicationContext
            ?: AppContextHolder.application
            ?: throw IllegalStateException("ContextProvider not initialized. Call AppContext.init() first.")

        return BridgeWebView(context)
    }


    private fun cleanupWebView(webView: BridgeWebView) {
        // All steps share one try, so an exception skips the remaining steps and is only printed.
        try {
            webView.stopLoading()
            webView.loadUrl("about:blank")
            webView.clearHistory()
            webView.clearFocus()
            webView.clearHandler()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun prepareWebView(webView: BridgeWebView) {
        try {
            webView.requestFocus()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun safeDestroy(webView: BridgeWebView) {
        try {
            webView.destroy()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun isMainThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()

    /**
     * 强制检查是否在主线程运行
     * 若不是主线程则抛出异常
     */
    private fun checkMainThread() {
        if (!isMainThread())
            throw IllegalStateException("WebViewPool 必须在主线程调用")

    }
}
