/*
 * Startup task that initializes the payment SDK with the stored user id, but only in the app's
 * main process; any other process logs a skip and returns. It has no dependencies and runs off the
 * UI thread, and the main thread does not wait for it.
 */
package com.white.light.valvora.iap.init

import android.content.Context
import purchase.RevenueCatManager as PaymentSdk
import com.white.light.valvora.login.model.UserPreferencesRepository
import app.log.Logger3 as Logger
import process.ProcessChecker as ProcessUtils
import startup.InitTask

class IAPInitTask : InitTask {
    override fun timeout(): Long = 5000

    override fun name(): String {
        return super.name()
    }

    override fun dependencies(): List<Class<out InitTask>> {
        return emptyList()
    }

    override fun waitOnMainThread(): Boolean {
        return false
    }

    override fun runOnUIThread(): Boolean {
        return false
    }

    override fun run(context: Context) {
        // 仅在主进程初始化
        if (!ProcessUtils.isMainProcess(context)) {
            Logger.log("RevenueCatManager", 12, "initialize skipped, not MainProcess", false)
            return
        }
        // The application context is passed, so the SDK holds no reference to a shorter-lived
        // context.
        PaymentSdk.ensureInitialized(context.applicationContext, UserPreferencesRepository.getInstance().getUserId())
    }
}
