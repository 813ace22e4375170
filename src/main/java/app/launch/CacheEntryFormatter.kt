/*
 * Turns a timestamp key into a "key=elapsed" string and writes -1 when no timestamp is recorded
 * for that key.
 */
package app.launch

class CacheEntryFormatter : (String) -> String {

    override fun invoke(key: String): String {
        val timestamp = AppStartTimer.timestamps[key]
        val elapsed = if (timestamp != null) AppStartTimer.formatElapsed(timestamp) else -1L
        return "$key=$elapsed"
    }
}
