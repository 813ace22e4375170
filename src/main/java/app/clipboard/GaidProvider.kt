package app.clipboard

import eventbus.EventBus
import eventbus.EventType
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.withTimeoutOrNull

/**
 * The GAID for the attribution request: the one GaidInitTask publishes (sticky GAID_RESULT, "" when
 * ad tracking is limited or Play services answer nothing). A launch whose GaidInitTask publishes
 * nothing (a refresh that found the same id) gets the cached one after [WAIT_MS].
 */
object GaidProvider {
    private const val WAIT_MS = 3000L

    suspend fun awaitGaid(): String {
        val result = CompletableDeferred<String>()
        val scope = CoroutineScope(SupervisorJob())
        EventBus.subscribeSticky(EventBus.getInstance(), scope, EventType.GAID_RESULT) { event ->
            result.complete(event.obj as? String ?: "")
        }
        return try {
            withTimeoutOrNull(WAIT_MS) { result.await() } ?: CacheStore.load()
        } finally {
            scope.cancel()
        }
    }
}
