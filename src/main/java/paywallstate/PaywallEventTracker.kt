/*
 * Stores the tab and trigger scene in EventTracker's shared fields, where later reports read them;
 * each call overwrites both.
 */
package paywallstate

import app.text.EventTracker

/** Keeps where the first-recharge offer came up (tab and trigger) for the pendant's click reports. */
object PaywallEventTracker {
    fun track(tabName: String, triggerScene: String) {
        EventTracker.tabName = tabName
        EventTracker.triggerScene = triggerScene
    }
}
