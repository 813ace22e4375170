package com.aliyun.emas.apm.lifecycle


// Runs one of several deferred actions, chosen by kind.
class DispatchRunnable(@JvmField val kind: Int, @JvmField val target: Any?, @JvmField val argument: Any?) :
    Runnable {
    override fun run() {
        // Each kind fixes the expected types of target and argument; a mismatch throws
        // ClassCastException.
        when (kind) {
            0 ->
                AppLifecycleSubject.removeObserverFrom(
                    target as AppLifecycleSubject,
                    argument as LifecycleObserver
                )

            // Kinds 1 and up were the merged AppLovin, LevelPlay and Facebook tasks, dropped here.
            else -> Unit
        }
    }
}
