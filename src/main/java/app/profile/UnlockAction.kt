/*
 * Declares the profile service's calls: the factory for the tab page and the autoplay switch. The
 * switch's outcome comes through the LoginCallback, and the returned Disposable may be null.
 */
package app.profile

import androidx.fragment.app.Fragment
import app.callback.LoginCallback
import io.reactivex.rxjava3.disposables.Disposable

/** The profile service; gives the profile tab's page (MainActivity's tab 2). */
interface UnlockAction {
    fun createProfileFragment(): Fragment

    /** Sends the auto-unlock (autoplay) switch to the backend; the handle cancels the request. */
    fun setUserProfile(enable: Boolean, callback: LoginCallback<Any?>?): Disposable?
}
