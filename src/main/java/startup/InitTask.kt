package startup

import android.content.Context

/**
 * One task of the app's start. [com.white.light.valvora.startup.StartupAdapterFactory] runs the
 * tasks after their [dependencies]; a task runs on the UI thread when [runOnUIThread], and the
 * start waits for it (at most [timeout] ms) when [waitOnMainThread].
 */
interface InitTask {
    fun name(): String = javaClass.simpleName

    fun dependencies(): List<Class<out InitTask?>?>

    fun waitOnMainThread(): Boolean

    fun runOnUIThread(): Boolean

    fun timeout(): Long

    fun run(context: Context)
}
