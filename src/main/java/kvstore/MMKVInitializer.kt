/*
 * Initializes MMKV once per process with the app context and registers the error reporter.
 */
package kvstore

import com.tencent.mmkv.MMKV
import appcontext.AppContextHolder
import java.util.concurrent.atomic.AtomicBoolean

internal object MMKVInitializer {

    private val initialized = AtomicBoolean(false)

    fun initialize() {
        // This check skips the lock after setup; the compareAndSet inside the lock ensures that
        // only one caller initializes.
        if (initialized.get()) {
            return
        }

        synchronized(this) {
            if (initialized.compareAndSet(false, true)) {
                val context = AppContextHolder.context
                MMKV.initialize(context)
                MMKV.registerHandler(MMKVErrorReporter())
            }
        }
    }
}
