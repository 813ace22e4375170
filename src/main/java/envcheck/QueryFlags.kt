package envcheck

import android.content.pm.PackageManager
import android.os.Build
import androidx.annotation.RequiresApi

/** Package-manager query flags of the login environment checks. */
object QueryFlags {
    /** Every matching component, enabled or not (API 33 flags object). */
    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    fun matchAll(): PackageManager.ResolveInfoFlags =
        PackageManager.ResolveInfoFlags.of(PackageManager.MATCH_ALL.toLong())
}
