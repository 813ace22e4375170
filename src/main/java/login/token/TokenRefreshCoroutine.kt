package login.token

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import loginservice.LoginRepository

/**
 * Runs the repository refresh on the IO dispatcher so callers on the main thread are not blocked.
 */
suspend fun refreshTokenCoroutine() =
    withContext(Dispatchers.IO) { LoginRepository.refresh(null, null) }
