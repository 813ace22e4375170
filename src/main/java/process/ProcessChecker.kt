/*
 * Compares the cached process name with the application's declared process name and with the
 * package name; a match on either counts as the main process.
 */
package process

import android.content.Context

/** Whether this code runs in the app's main process (the one named after the package). */
object ProcessChecker {
    fun isMainProcess(context: Context): Boolean {
        val name = ProcessInfo.processName.value
        return name == context.applicationInfo.processName || name == context.packageName
    }
}
