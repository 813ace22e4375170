/*
 * Parses a settings JSON into per-event rules: events flagged as wholly deprecated go into a name
 * set, and the others become rules listing their deprecated parameter names.
 * filterDeprecatedEvents then strips, in place, every event whose name is in that set, but only
 * while filterDeprecatedEnabled is true. Both entry points return at once when ErrorGuard reports
 * them disabled.
 */
package analytics.events

import appevents.AppEvent
import com.facebook.g_2
import guard.ErrorGuard
import org.json.JSONObject
import worker.runnable.JsonArrayParser
import worker.runnable.PurchaseCallback

/**
 * Loads deprecated event and parameter rules and filters out deprecated events.
 */
object DeprecatedEvents {

    /**
     * Gate for filterDeprecatedEvents; while false, the list passes through untouched, and
     * loadDeprecatedEvents does not change this flag.
     */
    @JvmField
    var filterDeprecatedEnabled = false
    @JvmField
    val deprecatedEvents = arrayListOf<DeprecatedEventRule>()
    /**
     * Unlike deprecatedEvents, this set is not cleared when rules are reloaded.
     */
    @JvmField
    val deprecatedEventNames = hashSetOf<String>()

    @JvmStatic
    fun filterDeprecatedEvents(events: ArrayList<AppEvent>) {
        if (ErrorGuard.isDisabled(DeprecatedEvents::class.java)) {
            return
        }
        try {
            if (!filterDeprecatedEnabled) {
                return
            }
            // Removing through the iterator changes the caller's list in place without a
            // ConcurrentModificationException.
            val iterator = events.iterator()
            while (iterator.hasNext()) {
                val event = iterator.next()
                if (deprecatedEventNames.contains(event.eventName)) {
                    iterator.remove()
                }
            }
        } catch (t: Throwable) {
            ErrorGuard.handleException(DeprecatedEvents::class.java, t)
        }
    }

    /**
     * Calls are serialized on the object, so two loads do not interleave their clear and add steps
     * on the shared collections.
     */
    @Synchronized
    fun loadDeprecatedEvents() {
        if (ErrorGuard.isDisabled(this)) {
            return
        }

        try {
            // A null settings result or an empty raw JSON string returns early and leaves the
            // existing rules as they were.
            val settings =
                PurchaseCallback.getSettings(g_2.b(), false)
            if (settings == null) {
                return
            }
            val rawJson = settings.rawJson
            if (rawJson == null || rawJson.length <= 0) {
                return
            }

            // Top-level keys are event names mapped to objects, e.g. {"x": {"is_deprecated_event":
            // true}} adds x to deprecatedEventNames.
            val eventsRoot = JSONObject(rawJson)
            deprecatedEvents.clear()

            eventsRoot.keys().forEach { eventName ->
                val eventInfo = eventsRoot.getJSONObject(eventName)
                if (eventInfo != null) {
                    if (eventInfo.optBoolean("is_deprecated_event")) {
                        deprecatedEventNames.add(eventName)
                    } else {
                        // An event that is not wholly deprecated still gets a rule, with an empty
                        // parameter list when deprecated_param is absent.
                        val deprecatedParamsArray = eventInfo.optJSONArray("deprecated_param")
                        val deprecatedParams: ArrayList<String?> = arrayListOf()
                        val rule = DeprecatedEventRule(eventName, deprecatedParams)

                        if (deprecatedParamsArray != null) {
                            rule.deprecatedParams =
                                JsonArrayParser.toStringList(
                                    deprecatedParamsArray
                                ) as ArrayList<String?>
                        }
                        deprecatedEvents.add(rule)
                    }
                }
            }
        } catch (e: Exception) {
        } catch (t: Throwable) {
            ErrorGuard.handleException(this, t)
        }
    }

    class DeprecatedEventRule(
        var name: String,
        var deprecatedParams: ArrayList<String?>,
    )
}
