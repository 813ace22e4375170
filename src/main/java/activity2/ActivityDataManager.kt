/*
 * On the first login-state change, fetches the activity config on the IO dispatcher and stores it
 * in activityInfo. It then marks configReady, hands the result to every registered listener, and
 * picks the launcher icon. The loading and requested flags let only one request start per process,
 * and nothing here resets requested, so later login events never retry. A failure goes to
 * exceptionHandler, which also sets configReady and notifies listeners with null, so configReady
 * means the attempt finished, not that it succeeded.
 */
package activity2

import activity.ActivityRepository
import app.service.ApiService
import app.launch.LaunchIcon
import app.log.Logger3
import appcontext.AppContextHolder
import com.white.light.valvora.service.ActivityInfo
import eventbus.EventBus
import eventbus.EventScopes
import eventbus.EventType
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object ActivityDataManager {

    @Volatile var activityInfo: ActivityInfo? = null
    @Volatile var loading = false
    @Volatile var requested = false
    @Volatile var configReady = false

    /**
     * A plain mutable set, not synchronized: callers add and remove listeners, and they are called
     * back with the fetched config or with null on failure.
     */
    val listeners = mutableSetOf<ApiService.Listener>()

    /**
     * The try block has no catch, so any exception from the fetch ends up here after the finally
     * block has run.
     */
    val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
        loading = false
        configReady = true
        Logger3.error(
            "ActivityDataManager",
            "request activity config failed: ${throwable.message}"
        )
        notifyListeners(null)
    }

    init {
        EventBus.instance.subscribe(
            EventScopes.mainScope,
            EventType.LOGIN_STATE_CHANGED
        ) {
            // Also skips events that arrive after a finished request, because requested stays
            // true.
            if (loading || requested) return@subscribe
            loading = true
            requested = true
            EventScopes.mainScope.launch(exceptionHandler) {
                try {
                    val data = withContext(Dispatchers.IO) {
                        ActivityRepository.getActivityConfig()
                    }
                    activityInfo = data
                    configReady = true
                    Logger3.d(
                        "ActivityDataManager",
                        msg = "request activity config success, hasData=${data != null}"
                    )
                    notifyListeners(data)
                    // applogoDisplay 1 with isEasterActivity gives the SPRING icon, and 1 without
                    // it leaves the icon untouched. Null data or any other display value resets it
                    // to DEFAULT.
                    if (data != null && data.applogoDisplay == 1) {
                        if (data.isEasterActivity) {
                            LaunchIcon.apply(
                                AppContextHolder.application,
                                LaunchIcon.IconStyle.SPRING
                            )
                        }
                    } else {
                        LaunchIcon.apply(
                            AppContextHolder.application,
                            LaunchIcon.IconStyle.DEFAULT
                        )
                    }
                } finally {
                    loading = false
                }
            }
        }
    }

    fun notifyListeners(info: ActivityInfo?) {
        // Iterates over a copy, so a listener that removes itself during onResult cannot break the
        // loop.
        listeners.toList().forEach { listener ->
            listener.onResult(info)
        }
    }

}
