/*
 * Counts activities that have started and not yet stopped, in a counter shared by all instances; a
 * count of zero or less means background. Nothing is counted before registration, so the app reads
 * as in background until an activity starts.
 */
package com.alivc.player.playerkits.shortvideolist

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Tells whether the app went to the background (no activity started) or is in front, for the
 * picture-in-picture close report; the player page registers it.
 */
class BackOrFontListener : Application.ActivityLifecycleCallbacks {
    companion object {
        @Volatile
        private var started = 0

        val isInBackground: Boolean get() = started <= 0
    }

    override fun onActivityStarted(activity: Activity) {
        started++
    }

    override fun onActivityStopped(activity: Activity) {
        // Clamped at zero: a stop for an activity started before registration would otherwise push
        // the count below zero.
        if (started > 0) started--
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}

/** Whether no activity of the app is started (as seen since the player page opened). */
val Application.isInBackground: Boolean get() = BackOrFontListener.isInBackground
