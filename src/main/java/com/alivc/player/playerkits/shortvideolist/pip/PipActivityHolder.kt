package com.alivc.player.playerkits.shortvideolist.pip

import android.app.Activity
import eventbus.EventBus
import eventbus.EventType
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope

/** Holds the player activity that is in picture-in-picture mode, if any. */
object PipActivityHolder {
    @Volatile
    @JvmStatic
    var pipActivity: WeakReference<Activity>? = null

    /** Closes the picture-in-picture player, if one is open. */
    @JvmStatic
    fun finishPipIfExists() {
        val activity = pipActivity?.get()
        pipActivity = null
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
