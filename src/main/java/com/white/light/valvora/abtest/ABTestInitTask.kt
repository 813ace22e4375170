/*
 * Startup task that builds AbTestManager.Options with every default and passes it to
 * AbTestManager.initialize; it has no dependencies, runs on the UI thread without blocking the
 * main thread, and reports a timeout of 5000.
 */
package com.white.light.valvora.abtest

import android.content.Context
import startup.InitTask

/**
 * 初始化 AppLog，之后再收集 A/B 配置。
 * channel 需要 [services.AppServices] 可用。
 */
class ABTestInitTask : InitTask {

    override fun waitOnMainThread(): Boolean {
        return false
    }

    override fun timeout(): Long {
        return 5000
    }

    override fun dependencies(): List<Class<out InitTask>> {
        return emptyList()
    }

    override fun runOnUIThread(): Boolean {
        return true
    }

    override fun run(context: Context) {
        val options = AbTestManager.Options()
        AbTestManager.initialize(context, options)
    }
}
