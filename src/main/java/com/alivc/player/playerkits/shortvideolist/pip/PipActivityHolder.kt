package com.alivc.player.playerkits.shortvideolist.pip

import android.app.Activity
import android.content.Intent
import eventbus.EventBus
import eventbus.EventType
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope

/** Holds the player activity that is in picture-in-picture mode, if any. */
object PipActivityHolder {
    @Volatile
    @JvmStatic
    var pipActivity: WeakReference<Activity>? = null

    /** The drama the picture-in-picture player plays. */
    @Volatile
    private var pipDramaId: String? = null

    @Volatile
    private var screenOff = false

    @JvmStatic
    fun getPipDramaId(): String? = pipDramaId

    @JvmStatic
    fun setPipActivity(activity: Activity, dramaId: String?) {
        pipActivity = WeakReference(activity)
        pipDramaId = dramaId
    }

    /** Forgets [activity] if it is the one held. */
    @JvmStatic
    fun clearPipActivity(activity: Activity) {
        if (pipActivity?.get() === activity) {
            pipActivity = null
            pipDramaId = null
        }
    }

    /** Brings the picture-in-picture player back to the front, full screen. */
    @JvmStatic
    fun pipToFullScreen() {
        val activity = pipActivity?.get() ?: return
        activity.startActivity(Intent(activity, activity.javaClass).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT or Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    @JvmStatic
    fun onScreenOff() {
        screenOff = true
    }

    @JvmStatic
    fun onScreenOn() {
        screenOff = false
    }

    /** Closes the picture-in-picture player, if one is open. */
    @JvmStatic
    fun finishPipIfExists() {
        val activity = pipActivity?.get()
        pipActivity = null
        pipDramaId = null
        if (activity != null && !activity.isFinishing) activity.finish()
    }

    /** While [scope] lives, a login change closes the picture-in-picture player (it plays the old account's unlocks). */
    @JvmStatic
    fun subscribeLoginEvent(scope: CoroutineScope) {
        EventBus.instance.subscribe(scope, EventType.LOGIN_STATE_CHANGED) {
            finishPipIfExists()
        }
    }
}
