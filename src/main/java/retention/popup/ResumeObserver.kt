/*
 * Rechecks VIP membership when the host activity resumes after the panel opened the VIP page. The
 * isShowing flag set by UnlockEntryClickListener gates the check.
 */
package retention.popup

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import lifecyclescope.LifecycleScope as ActivityScopes
import app.login.impl.LoginService
import locator.ServiceLocator
import com.white.light.popkon.unlock.impl.adincentive.ui.PlayerStickyRetentionView

internal class ResumeObserver(private val view: PlayerStickyRetentionView) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // After returning from the VIP page, check the membership once.
        if (event == Lifecycle.Event.ON_RESUME && view.isShowing) {
            // The flag is cleared before fetching, so one VIP-page visit triggers one check. Later
            // resumes do nothing until the flag is set again.
            view.isShowing = false
            ServiceLocator.get(LoginService::class.java)?.fetchProfileWallet(
                ActivityScopes.of(view.activity),
                VipStatusCallback(view)
            )
        }
    }
}
