/*
 * Base for startup tasks that must run asynchronously. run is final and always throws, so
 * subclasses do their work in runAsync and report the outcome through onComplete. The defaults
 * declare no dependencies and a 5000 timeout, and turn off both running on the UI thread and
 * waiting on the main thread.
 */
package com.white.light.valvora.startup

import android.content.Context
import startup.InitTask

/**
 * 异步启动任务基类。<br>
 *
 * 不通过 [run] 执行，由 [StartupAdapterFactory] 通过 manualDispatch / onDispatch 调度。
 */
abstract class AsyncStartupTask : InitTask {

    final override fun run(context: Context) {
        throw IllegalStateException(
            "AsyncStartupTask should not be executed via run(context). " +
                    "It must be handled by StartupAdapterFactory using manualDispatch/onDispatch."
        )
    }

    /**
     * 启动异步任务，完成时调用 [onComplete]。
     */
    abstract fun runAsync(context: Context, onComplete: (Throwable?) -> Unit)

    /**
     * 默认无依赖。
     */
    override fun dependencies(): List<Class<out InitTask?>?> {
        return emptyList()
    }

    override fun timeout(): Long {
        return 5000L
    }

    override fun runOnUIThread(): Boolean {
        return false
    }

    override fun waitOnMainThread(): Boolean {
        return false
    }

    override fun name(): String {
        // Defers to InitTask's default name.
        return super.name()
    }
}
