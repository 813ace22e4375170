/*
 * A one-argument function that casts its target to LoginCallback and its argument to Throwable
 * before it reports.
 */
package profilecallbacks

import app.callback.LoginCallback

/**
 * Error of the profile update (moved here from the merged lambda app.paywall.handlers.SwitchFunction1,
 * whose kind 1 it was): the error goes to the callback with code -1.
 */
class UserProfileError(private val target: Any?) : Function1<Any?, Unit> {
    /**
     * An argument that is not a Throwable fails its cast with a ClassCastException before any
     * callback runs.
     */
    override fun invoke(p1: Any?) {
        // A null callback makes the error silently dropped.
        val callback = target as LoginCallback<*>?
        val error = p1 as Throwable
        // The error code is always -1; only the message carries detail, and it may be
        // null.
        callback?.onError(-1, error.message)
    }
}
