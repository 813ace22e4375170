/*
 * Looks up the history service in the service locator again on every call.
 */
package handlers

import app.service.HistoryManager
import locator.ServiceLocator

/** Looks up the history service, null when none is registered. */
class HistoryManagerProvider(private val kind: Int) : () -> HistoryManager? {
    override fun invoke(): HistoryManager? = ServiceLocator.get(HistoryManager::class.java)
}
