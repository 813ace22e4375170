/*
 * Hooks a draw-time callback into Fresco's image performance monitor using reflection alone, so it
 * works with either of two package layouts for the listener and data classes. tryAttach loads
 * those classes, finds the monitor on the pipeline factory, enables it, registers a dynamic proxy
 * as the listener, and then hands the controller to the monitor. Only one proxy is kept at a time,
 * in attachedListener, and attaching again removes the earlier one first. Every reflective step is
 * guarded, and a missing class, factory, monitor or add method makes the result false.
 */
package com.white.light.valvora.image

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.interfaces.DraweeController
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 版本兼容适配底层
 */
object FrescoImagePerfHook {

    private const val LISTENER_1 = "com.facebook.drawee.backends.pipeline.info.ImagePerfDataListener"
    private const val LISTENER_2 = "com.facebook.fresco.ui.common.ImagePerfDataListener"

    private const val PERF_DATA_1 = "com.facebook.drawee.backends.pipeline.info.ImagePerfData"
    private const val PERF_DATA_2 = "com.facebook.fresco.ui.common.ImagePerfData"

    private val MONITOR_GETTERS = listOf(
        "getImagePerfMonitor",
        "imagePerfMonitor",
        "getImagePerfDataListener"
    )

    private var attachedListener: Pair<Any, Any>? = null

    private fun loadClassOrNull(name: String): Class<*>? =
        runCatching { Class.forName(name) }.getOrNull()

    /**
     * Tries each known getter name, repeating the lookup and call once, and takes the first
     * non-null result. Failing that, it uses any no-argument method whose name contains Perf and
     * Monitor in any case. Errors give null.
     */
    private fun findMonitor(factory: Any): Any? {
        for (g in MONITOR_GETTERS) {
            val m = runCatching { factory.javaClass.methods.firstOrNull { it.name == g && it.parameterTypes.isEmpty() } }.getOrNull()
            val v = runCatching { m?.invoke(factory) }.getOrNull()
            if (v != null) return v
            // 再尝试一次
            val retry = runCatching {
                factory.javaClass.methods.firstOrNull { it.name == g && it.parameterTypes.isEmpty() }?.invoke(factory)
            }.getOrNull()
            if (retry != null) return retry
        }
        val perfMonitorGetter = factory.javaClass.methods.firstOrNull { it.parameterTypes.isEmpty() && it.name.contains("Perf", true) && it.name.contains("Monitor", true) }
        return runCatching {
            perfMonitorGetter?.invoke(factory)
        }.getOrNull()
    }

    /**
     * Returns the first positive value among the getters, in list order. For example, 0 from the
     * first getter and 42 from the second gives 42. Missing methods, non-numbers and errors count
     * as 0.
     */
    private fun extractDrawTimeMs(perfData: Any): Long {
        val candidates = listOf(
            "getImageDrawTimeMs",
            "getImageDrawTime",
            "getImageDrawnTimeMs",
            "getImageDrawnTime"
        )
        for (name in candidates) {
            val v = runCatching {
                val m = perfData.javaClass.methods.firstOrNull { it.name == name && it.parameterTypes.isEmpty() }
                (m?.invoke(perfData) as? Number)?.toLong() ?: 0L
            }.getOrNull() ?: 0L
            if (v > 0L) return v
        }
        return 0L
    }

    private fun tryAttachInternal(
        controller: DraweeController,
        onDrawn: (Long) -> Unit
    ): Boolean {
        val listenerClass = loadClassOrNull(LISTENER_1) ?: loadClassOrNull(LISTENER_2) ?: return false
        val perfDataClass = loadClassOrNull(PERF_DATA_1) ?: loadClassOrNull(PERF_DATA_2) ?: return false

        val factory = runCatching { Fresco.getImagePipelineFactory() }.getOrNull() ?: return false
        val monitor = findMonitor(factory) ?: return false

        runCatching {
            monitor.javaClass.getMethod("setEnabled", Boolean::class.java).invoke(monitor, true)
        }

        // Lets the proxy report at most once. The flag is claimed before the time is read and
        // released again when the time is 0, so a later callback can still report.
        val called = AtomicBoolean(false)

        val proxy = Proxy.newProxyInstance(
            listenerClass.classLoader,
            arrayOf(listenerClass)
        ) { _: Any?, _: Method?, args: Array<Any?>? ->
            val perfData = args?.firstOrNull { it != null && perfDataClass.isInstance(it) } ?: return@newProxyInstance null
            if (!called.compareAndSet(false, true)) return@newProxyInstance null
            val cost = extractDrawTimeMs(perfData)
            if (cost > 0L) onDrawn(cost) else called.set(false)
            null
        }

        attachedListener?.let { (m, p) ->
            runCatching { m.javaClass.getMethod("removeImagePerfDataListener", listenerClass).invoke(m, p) }
        }
        val ok = runCatching {
            monitor.javaClass.getMethod("addImagePerfDataListener", listenerClass).invoke(monitor, proxy)
        }.isSuccess
        if (!ok) return false
        attachedListener = monitor to proxy

        // The result is also true when neither setter exists, because the safe call then yields
        // null without throwing.
        return runCatching {
            val setter = monitor.javaClass.methods.firstOrNull { it.name == "setController" && it.parameterTypes.size == 1 }
                ?: monitor.javaClass.methods.firstOrNull { it.name == "setDraweeController" && it.parameterTypes.size == 1 }
            setter?.invoke(monitor, controller)
        }.isSuccess
    }

    /**
     * ✅ 给 controller 挂上 perf 监听
     * 成功挂载返回 true
     */
    fun tryAttach(controller: DraweeController, onDrawn: (Long) -> Unit) = tryAttachInternal(controller, onDrawn)


}
