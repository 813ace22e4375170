package app.home

import app.log.Logger3
import app.tabs.TabRequestController
import com.white.light.valvora.MainActivity

/**
 * Gets the home campaign config from ApiService.getConfig; once it is there, the current tab asks
 * again for its content, so the pendants are decided with the config in hand.
 */
class HomeConfigCallback(@JvmField val activity: MainActivity) {
    fun onConfigReady() {
        Logger3.d("MainActivity", "home config ready")
        if (activity.isFinishing || activity.isDestroyed) return
        activity.requestTabContent(TabRequestController.Trigger.Resume)
    }
}
