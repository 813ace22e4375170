/*
 * Filters the asked permissions down to those not yet granted and shows the rationale toast when
 * the system asks for one. It then launches one RequestMultiplePermissions request per call,
 * through a launcher registered on the hosting activity's result registry. Only one request is
 * live at a time: a new request unregisters the previous launcher, and release drops both the
 * launcher and the pending callback.
 */
package permission

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

/**
 * Runtime-permission helper of an activity (BasicActivity) or a fragment (BaseMvpFragment): asks
 * for the permissions that are not granted yet through the activity's result registry and tells
 * the callback which were refused.
 */
class PermissionManager(
    private val context: Context,
    private val activity: Activity?,
    private val fragment: Fragment?,
) {
    /**
     * Registered without a lifecycle owner, so it stays registered until unregister is called
     * here.
     */
    private var launcher: ActivityResultLauncher<Array<String>>? = null
    private var pending: PermissionCallback? = null
    /**
     * Makes each registry key unique. For example, the third request of an instance whose identity
     * hash is 123 uses the key permission_request_123_2.
     */
    private var requestCount = 0

    fun request(permissions: Array<String>, rationale: String?, callback: PermissionCallback) {
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED
        }
        // Nothing to ask, so it answers at once with an empty denied list and leaves the launcher
        // untouched.
        if (missing.isEmpty()) {
            callback.onResult(true, emptyList())
            return
        }
        val host = (activity ?: fragment?.activity) as? ComponentActivity
        // With no ComponentActivity to host the request, every missing permission is reported as
        // denied without asking the user.
        if (host == null) {
            callback.onResult(false, missing)
            return
        }
        // The toast shows at most once per call, and only when some missing permission has the
        // rationale flag; a null or empty rationale never shows.
        if (!rationale.isNullOrEmpty() && missing.any { ActivityCompat.shouldShowRequestPermissionRationale(host, it) }) {
            Toast.makeText(context, rationale, Toast.LENGTH_LONG).show()
        }
        // An earlier request that has not answered yet is unregistered here, so its callback is
        // never reached.
        launcher?.unregister()
        pending = callback
        launcher = host.activityResultRegistry.register(
            "permission_request_${System.identityHashCode(this)}_${requestCount++}",
            ActivityResultContracts.RequestMultiplePermissions()
        ) { result ->
            val denied = missing.filter { result[it] != true }
            pending?.onResult(denied.isEmpty(), denied)
            // Cleared after answering, so each callback fires at most once.
            pending = null
        }.also { it.launch(missing.toTypedArray()) }
    }

    /** Drops the pending request; the activity calls it from onDestroy. */
    fun release() {
        launcher?.unregister()
        launcher = null
        pending = null
    }

    /** Same as [release], for fragments (onDestroyView). */
    fun destroy() = release()
}
