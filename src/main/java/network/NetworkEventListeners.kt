/*
 * Supplies a factory that returns EventListener.NONE for every call, so no network events are
 * observed.
 */
package network

import okhttp3.EventListener

/**
 * The event listener factory every API client is built with. The metrics listener that would feed
 * NetworkMetricsReporter is not here: that reporter needs ReportUtil, which is not in the build.
 */
object NetworkEventListeners {
    val factory: EventListener.Factory = EventListener.Factory { EventListener.NONE }
}
