package com.white.light.valvora

import android.app.Application
import appcontext.AppContextHolder
import com.white.light.valvora.startup.StartupAdapterFactory
import kvstore.KvManager
import startup.InitTask

/**
 * The app's Application: fills the app-context holder first, then opens key-value storage,
 * registers the service implementations in the service registry and runs the startup tasks.
 */
class DramaApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        AppContextHolder.init(this)
        KvManager.initialize()
        StartupAdapterFactory.start(this, startupTasks())
    }

    /** The startup tasks, in any order: the runner orders them by their dependencies. */
    fun startupTasks(): List<InitTask> = listOf()
}
