package com.white.light.valvora

import android.app.Application
import appcontext.ActivityTracker
import appcontext.AppContextHolder

/**
 * The app's Application: fills the app-context holder first, then registers the service
 * implementations in the service registry and runs the startup tasks.
 */
class DramaApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        AppContextHolder.init(this)
        ActivityTracker.init(this)
    }
}
