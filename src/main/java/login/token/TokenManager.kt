/*
 * Merges token refresh requests into one round. Each caller's callback joins a queue, and only the
 * caller that flips the refreshing flag starts a login call on the service. That call's result or
 * error goes to every queued callback, the queue is emptied and the flag is reset. A callback that
 * throws is logged and does not stop the others.
 */
package login.token

import app.callback.LoginCallback
import app.log.Logger3 as Logger
import app.login.impl.LoginService as ILoginService
import com.google.gson.Gson
import com.white.light.valvora.login.model.LoginData
import locator.ServiceLocator
import okhttp3.OkHttpClient
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.ReentrantLock

object TokenManager {
    private const val LOGIN_EVENT_FLOW = "login-event-flow"

    private val refreshing = AtomicBoolean(false)
    /**
     * Null entries are allowed; they are skipped when the round ends.
     */
    private val pendingCallbacks = CopyOnWriteArrayList<LoginCallback<LoginData>?>()

    val lock = ReentrantLock()


    val gson = Gson()

    // The client the token refresh call goes out on, apart from the API client and its interceptors.
    val service = lazy {
        OkHttpClient()
    }

    /**
     * Blank tokens come back unchanged. A token of 8 characters or fewer becomes "***". For
     * example, "abcdefghij" becomes "ab***ghij", keeping the first two and the last four
     * characters.
     */
    fun maskToken(token: String): String {
        if (token.isBlank()) return token
        return when {
            token.length <= 8 -> "***"
            else -> "${token.take(2)}***${token.takeLast(4)}"
        }
    }

    private fun notifyErrors(code: Int, message: String?) {
        // The queue is copied and then emptied, so each queued callback hears about a given round
        // once.
        val callbacks = pendingCallbacks.toList()
        pendingCallbacks.clear()
        callbacks.forEach {
            // A throwing callback is logged, and the loop goes on to the next one.
            runCatching {
                it?.onError(code, message)
            }.onFailure { throwable ->
                Logger.error(LOGIN_EVENT_FLOW, "refreshToken callback onError failed: ${throwable.message}", throwable)
            }
        }
    }

    fun refreshToken(callback: LoginCallback<LoginData>?, caller: String) {
        Logger.debug(LOGIN_EVENT_FLOW, "refreshToken from: $caller")

        // The callback is queued before the flag check, so a caller whose request is merged still
        // gets the running round's outcome.
        pendingCallbacks.add(callback)
        // Only one refresh runs at a time; later callers wait for its result.
        if (!refreshing.compareAndSet(false, true)) {
            Logger.warn(LOGIN_EVENT_FLOW, "refreshToken coalesced: already checking")
            return
        }

        val loginService = ServiceLocator.get(ILoginService::class.java)
        if (loginService == null) {
            // The flag is cleared before the error goes out, so a later call can try again.
            refreshing.set(false)
            Logger.warn(LOGIN_EVENT_FLOW, "refreshToken skipped: ILoginService not available yet")
            notifyErrors(-1, "ILoginService not available")
            return
        }

        loginService.loginByAccount(null, null, false, object : LoginCallback<LoginData> {
            override fun onResult(data: LoginData?) {
                // The flag is cleared before any callback runs, so a refresh asked for from inside
                // a callback starts a new round.
                refreshing.set(false)

                val callbacks = pendingCallbacks.toList()
                pendingCallbacks.clear()
                callbacks.forEach {
                    runCatching {
                        it?.onResult(data)
                    }.onFailure { throwable ->
                        Logger.error(LOGIN_EVENT_FLOW, "refreshToken callback onResult failed: ${throwable.message}", throwable)
                    }
                }
            }

            override fun onError(code: Int, message: String?) {
                refreshing.set(false)

                notifyErrors(code, message)
            }
        })
    }
}
