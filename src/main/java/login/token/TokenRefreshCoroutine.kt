package login.token

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.login.impl.LoginRequestBuilder

/**
 * Builds the refresh request (stored tokens and device id) on the IO dispatcher so callers on the
 * main thread are not blocked.
 */
suspend fun refreshTokenCoroutine() =
    withContext(Dispatchers.IO) { LoginRequestBuilder.build(null, null) }
