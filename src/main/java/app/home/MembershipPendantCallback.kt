package app.home

import app.log.Logger3
import app.tabs.TabRequestController
import com.white.light.valvora.MainActivity

/**
 * Hears whether the home membership pendant is on screen. When it goes away, the current tab asks
 * again for its content, so the pendants queued behind it get their turn.
 */
class MembershipPendantCallback(@JvmField val activity: MainActivity) {
    fun onPendantVisibilityChanged(visible: Boolean) {
        Logger3.d("HomePendantDisplay", "membership pendant visible=$visible")
        if (!visible && !activity.isFinishing) {
            activity.requestTabContent(TabRequestController.Trigger.Resume)
        }
    }
}
