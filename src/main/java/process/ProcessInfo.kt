/*
 * Works out the process name once, on first read of the lazy value, and then always returns the
 * same string.
 */
package process

import android.app.Application
import android.os.Build
import java.io.File

/** The name of the process this code runs in, read once. */
object ProcessInfo {
    val processName: Lazy<String> = lazy {
        // API 28 and later offer Application.getProcessName. Older systems read the kernel's
        // cmdline file, whose trailing NUL padding the trim strips.
        if (Build.VERSION.SDK_INT >= 28) {
            Application.getProcessName()
        } else {
            File("/proc/self/cmdline").readText().trim('\u0000', ' ', '\n')
        }
    }
}
