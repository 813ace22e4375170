/*
 * A second click listener, chosen by kind. Kind 0 handles a tap on the pendant's main area: it
 * reports the tap, then either expands a collapsed pendant or selects its product. Any other kind
 * starts login with the TIKTOK login type on the login screen.
 */
package app.paywall.handlers

import android.view.KeyEvent
import android.view.View
import app.report.ReportUtil
import app.text.EventTracker
import com.white.light.popkon.login.LoginOrSignupActivity
import com.white.light.valvora.paywall.ui.FirstRechargePendantView

internal class SwitchClickListener(private val target: KeyEvent.Callback, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val self = target as FirstRechargePendantView
                val product = self.product
                // With no product set, there is no report and no change of state.
                if (product == null) return

                ReportUtil.report(
                    "widget_retention_click",
                    mapOf(
                        Pair("widget_id", "0000001"),
                        Pair("tab_name", EventTracker.tabName),
                        Pair("trigger_scene", EventTracker.triggerScene),
                        Pair("clicked_content", "main_area"),
                    ),
                    4
                )

                // A tap on a collapsed pendant only expands it; a tap on the expanded pendant
                // selects the product.
                if (self.collapsed) {
                    self.expand()
                    val config = self.config
                    // The collapse is scheduled only when a config exists and its autoCollapse
                    // flag is set.
                    if (config != null && config.autoCollapse) {
                        // 展开后 8 秒自动收起
                        val runnable = self.autoCollapseTask
                        // Removing any pending collapse first restarts the countdown instead of
                        // queuing a second one.
                        self.removeCallbacks(runnable)
                        self.postDelayed(runnable, 8000L)
                    }
                } else {
                    val callbacks = self.callbacks
                    callbacks?.onProductSelected(product)
                }
            }
            else -> {
                val self = target as LoginOrSignupActivity
                self.loginWith(LoginOrSignupActivity.LoginType.TIKTOK)
            }
        }
    }
}
