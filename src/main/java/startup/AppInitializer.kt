package startup

import appcontext.AppContextHolder
import kotlinx.coroutines.delay

/**
 * Gate for work that needs the app started: [ensureInitialized] returns once DramaApplication has
 * filled the app-context holder (which the network client's interceptors read).
 */
class AppInitializer private constructor() {

    suspend fun ensureInitialized() {
        while (AppContextHolder.dramaApplication == null) {
            delay(10)
        }
    }

    companion object {
        @JvmStatic
        val instance = AppInitializer()
    }
}
