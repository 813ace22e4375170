package kvstore

import com.tencent.mmkv.MMKV
import di.ServiceLocator
import java.util.concurrent.atomic.AtomicBoolean
import services.AppServices

internal object MMKVInitializer {

    private val initialized = AtomicBoolean(false)

    fun initialize() {
        // Fast path skips locking once initialization has happened.
        if (initialized.get()) {
            return
        }

        synchronized(this) {
            // compareAndSet inside the lock makes the setup run at most once even under concurrent
            // calls.
            if (initialized.compareAndSet(false, true)) {
                val context = ServiceLocator.get(AppServices::class.java)
                MMKV.r()
                MMKV.p(MMKVErrorReporter())
            }
        }
    }
}
