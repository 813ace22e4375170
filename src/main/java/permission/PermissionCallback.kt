/*
 * A single-method interface, so Kotlin callers can pass a lambda for the permission answer.
 */
package permission

/** Answer of [PermissionManager.request]: [denied] lists the permissions the user refused. */
fun interface PermissionCallback {
    fun onResult(allGranted: Boolean, denied: List<String>)
}
