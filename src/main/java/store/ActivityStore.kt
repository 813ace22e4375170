package store

import activity2.ActivityDataManager
import app.service.ApiService
import com.white.light.valvora.service.ActivityInfo

/** The campaign info as ActivityDataManager holds it (touching this starts its login subscription). */
object ActivityStore {
    private val manager = ActivityDataManager

    fun getActivityInfo(): ActivityInfo? = manager.activityInfo

    fun updateActivityInfo(info: ActivityInfo) {
        manager.activityInfo = info
    }

    fun isActivityInfoReady(): Boolean = manager.configReady

    fun addListener(listener: ApiService.Listener) {
        manager.listeners.add(listener)
    }

    fun removeListener(listener: ApiService.Listener) {
        manager.listeners.remove(listener)
    }
}
