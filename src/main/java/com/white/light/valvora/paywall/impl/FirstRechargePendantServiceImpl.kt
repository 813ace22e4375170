/*
 * Shows, hides, collapses and expands a first-recharge pendant view. It also forwards listener
 * registration, offer refreshes and tab tracking to PaywallStateHolder, PaywallRepository and
 * PaywallEventTracker. The pendant is found again through the R.id.first_recharge_pendant_view
 * tag, which showPendant sets on the decor view and on the target parent; lookups also read the
 * content root, and clearPendantTag clears these tags. This lets one pendant per activity be
 * reused. showPendant uses the current activity offer and the popup-visible tag to decide whether
 * to bind, hide or clear, and it attaches views by posting to the parent. The MembershipManager
 * methods map home-screen calls onto the same methods.
 */
package com.white.light.valvora.paywall.impl

import com.white.light.valvora.R
import com.white.light.valvora.iap.paywall.PaywallRepository
import com.white.light.valvora.paywall.ui.FirstRechargePendantView
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import util.DensityUtil
import app.paywall.tasks.PendantReparentRunnable
import app.paywall.tasks.PendantRunnable
import app.log.Logger3 as Logger
import paywall3.PaywallAction as RequestAction
import paywall3.PaywallScene as RequestTrigger
import paywallstate.ColdStartQueryCallback
import paywallstate.PaywallEventTracker
import app.text.PaywallStateHolder
import pendant.PendantCallback
import services.FirstRechargePendantService
import services.FirstRechargePendantService.Callback
import services.FirstRechargePendantService.Listener
import services.FirstRechargePendantService.Options
import services.FirstRechargePendantService.Scene
import app.service.HistoryManager
import locator.ServiceLocator
import android.app.Activity
import app.home.MembershipPendantCallback
import services.MembershipManager

/**
 * 首充挂件服务实现。The home screen looks it up as [MembershipManager], under that type's names.
 */
class FirstRechargePendantServiceImpl : FirstRechargePendantService, MembershipManager {

    companion object {
        private const val TAG = "FirstRechargePendant"

        /**
         * Bottom margin in dp; createPendantParams converts it to pixels for the current density.
         */
        private const val DEFAULT_BOTTOM_MARGIN_DP = 227

        /**
         * FrameLayout parents get bottom-end gravity plus the margin. Other parents get only the
         * margin, so there the pendant's position is left to that layout.
         */
        @JvmStatic
        fun createPendantParams(parent: ViewGroup): ViewGroup.MarginLayoutParams {
            return when (parent) {
                is FrameLayout -> FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    gravity = Gravity.BOTTOM or Gravity.END
                    bottomMargin = DensityUtil.dpToPx(DEFAULT_BOTTOM_MARGIN_DP).toInt()
                }
                else -> ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    bottomMargin = DensityUtil.dpToPx(DEFAULT_BOTTOM_MARGIN_DP).toInt()
                }
            }
        }

        /**
         * A detached pendant only has its parent's tag cleared. An attached one also has a
         * PendantRunnable posted to its parent, which runs on a later main-loop pass rather than
         * inside this call. The decor and content-root tags are cleared in both cases, so later
         * lookups no longer find this view.
         */
        fun clearPendantTag(pendantView: View, contentRoot: ViewGroup?, decorView: View?) {
            if (!pendantView.isAttachedToWindow) {
                (pendantView.parent as? ViewGroup)?.setTag(R.id.first_recharge_pendant_view, null)
                Logger.d(TAG, 12, "clear unattached pendant tag parent=${pendantView.parent}", false)
            } else {
                (pendantView.parent as? ViewGroup)?.let { parent ->
                    parent.setTag(R.id.first_recharge_pendant_view, null)
                    parent.post(PendantRunnable(0, pendantView, parent))
                }
            }
            decorView?.setTag(R.id.first_recharge_pendant_view, null)
            contentRoot?.setTag(R.id.first_recharge_pendant_view, null)
        }
    }

    override fun collapsePendant(activity: FragmentActivity) {
        // Does nothing when no pendant is tagged on the decor view.
        val pendant = activity.window?.decorView?.getTag(R.id.first_recharge_pendant_view) as? FirstRechargePendantView
            ?: return
        pendant.collapse(false)
    }

    override fun removePendant(activity: FragmentActivity, scene: Scene) {
        val decorView = activity.window?.decorView
        // Checks the decor view first and the content root second; if neither holds a tagged view,
        // there is nothing to remove.
        val tagged = decorView?.getTag(R.id.first_recharge_pendant_view) as? View
            ?: activity.findViewById<ViewGroup>(android.R.id.content)?.getTag(R.id.first_recharge_pendant_view) as? View
            ?: return

        val contentRoot = activity.findViewById<ViewGroup?>(android.R.id.content)
        clearPendantTag(tagged, contentRoot, decorView)
    }

    override fun showPendant(
        activity: FragmentActivity,
        scene: Scene,
        dramaIdProvider: () -> String?,
        options: Options
    ): Boolean {
        // Returns false when the activity has no android.R.id.content view; options.container,
        // when given, replaces the content view as the parent.
        val contentRoot = activity.findViewById<ViewGroup>(android.R.id.content) ?: return false
        val targetParent = options.container ?: contentRoot
        val decorView = activity.window?.decorView
        // A missing popup tag counts as no popup shown.
        val popupVisible = decorView?.getTag(R.id.first_recharge_popup_visible) as? Boolean ?: false

        (targetParent as? ViewGroup)?.let { vg ->
            var current: ViewParent? = vg
            // Turns off clipping on the target and up to three of its ancestors (four levels in
            // all), so a pendant drawn past its parent's bounds is not cut off.
            var depth = 0
            while (current is ViewGroup && depth < 4) {
                current.clipChildren = false
                current.clipToPadding = false
                current = current.parent
                depth++
            }
        }

        // The lookup order is decor view, then target parent, then content root; the first tagged
        // FirstRechargePendantView found is reused.
        val pendantView =
            decorView?.getTag(R.id.first_recharge_pendant_view) as? FirstRechargePendantView
                ?: (targetParent?.getTag(R.id.first_recharge_pendant_view) as? FirstRechargePendantView)
                ?: contentRoot.getTag(R.id.first_recharge_pendant_view) as? FirstRechargePendantView

        val snapshot = PaywallStateHolder.currentActivityOffer()
        // With no current offer, any existing pendant goes through clearPendantTag and
        // onPendantRemoved is invoked; the result is false in every case.
        if (snapshot == null) {
            pendantView?.let {
                clearPendantTag(it, contentRoot, decorView)
                options.onPendantRemoved?.let { callback ->
                    callback.invoke()
                    return false
                }
            }
            return false
        }

        // With hideOnPopup set and a popup visible, an existing pendant is hidden and true is
        // returned; with no pendant, false is returned and nothing is created.
        val shouldHide = options.hideOnPopup && popupVisible

        if (shouldHide) {
            pendantView?.visibility = View.GONE
            if ((pendantView != null)) return true
            return false
        }

        // The flag follows Scene's declaration order: ordinal 0 gives true, ordinal 1 gives false,
        // and any other scene throws.
        val config = when (scene.ordinal) {
            0 -> FirstRechargePendantView.Config(true)
            1 -> FirstRechargePendantView.Config(false)
            else -> throw NoWhenBranchMatchedException()
        }

        val dependencies = PendantCallback(
            activity,
            dramaIdProvider,
            scene,
            targetParent,
            options,
            this@FirstRechargePendantServiceImpl
        )
        pendantView?.let { view ->
            val currentParent = view.parent as? ViewGroup
            // An attached pendant under a different parent is moved by a posted
            // PendantReparentRunnable. A detached one is added by a posted task that checks its
            // parent again, in case it was attached in the meantime.
            targetParent?.let { pendantParent ->
                if (currentParent != null && currentParent !== pendantParent && view.isAttachedToWindow) {
                    Logger.d(TAG, 12, "schedule reparent pendant from=$currentParent to=$pendantParent", false)
                    pendantParent.post(PendantReparentRunnable(view, pendantParent, currentParent, this))
                } else if (view.parent == null) {
                    pendantParent.post {
                        if (view.parent == null) {
                            pendantParent.addView(view, createPendantParams(pendantParent))
                        }
                    }
                }
            }
            (targetParent as? ViewGroup)?.let { validParent ->
                var parentNode: ViewParent? = validParent
                // The same four levels have clipping turned off again, as in the first pass.
                var depth = 0
                while (parentNode is ViewGroup && depth < 4) {
                    parentNode.clipChildren = false
                    parentNode.clipToPadding = false
                    parentNode = parentNode.parent
                    depth++
                }
            }
            view.visibility = View.VISIBLE
            // The tags are rewritten on both the decor view and the target, so later lookups find
            // this view.
            decorView?.setTag(R.id.first_recharge_pendant_view, view)
            targetParent.setTag(R.id.first_recharge_pendant_view, view)
            // When a view is reused, the last argument is true only for Scene.Player; a newly
            // built pendant below always gets true.
            view.bind(
                snapshot,
                config,
                dependencies,
                scene == Scene.Player
            )
            return true
        }

        // When no pendant is found, a new one is built and bound before it is attached.
        val pendant = FirstRechargePendantView(activity).apply {
            bind(
                snapshot,
                config,
                dependencies,
                true
            )
        }

        pendant.visibility = View.VISIBLE
        // The tags are set before the posted add runs, so a second showPendant call in between
        // finds and reuses this view instead of building another.
        targetParent.setTag(R.id.first_recharge_pendant_view, pendant)
        decorView?.setTag(R.id.first_recharge_pendant_view, pendant)
        Logger.d(TAG, 12, "schedule attach pendant scene=$scene", false)
        // The parent check inside the posted task prevents adding the view twice if it already got
        // a parent.
        targetParent.post {
            if (pendant.parent == null) {
                targetParent.addView(pendant, createPendantParams(targetParent as ViewGroup))
            }
        }
        return true
    }

    override fun trackTab(tabName: String, triggerScene: String) {
        PaywallEventTracker.track(tabName, triggerScene)
    }

    override fun refreshPaywall() {
        // Sends a cold-start query for PaywallStateHolder's scene with the latest history drama
        // id, which is null when there is no HistoryManager or no history.
        PaywallRepository.fetchResolvedOffers(
            PaywallStateHolder.paywallScene,
            RequestTrigger.ColdStart,
            RequestAction.Query,
            ServiceLocator.getService(HistoryManager::class.java)?.latestHistory()?.dramaId,
            ColdStartQueryCallback()
        )
    }

    override fun expandPendant(activity: FragmentActivity) {
        val decorView = activity.window?.decorView
        val pendant = decorView?.getTag(R.id.first_recharge_pendant_view) as? FirstRechargePendantView
            ?: return

        val popupVisible = decorView?.getTag(R.id.first_recharge_popup_visible) as? Boolean ?: false
        when {
            // While a popup is shown, the pendant is hidden instead of expanded.
            popupVisible -> pendant.visibility = View.GONE
            else -> pendant.expand()
        }
    }

    override fun addListener(listener: Listener) {
        // A listener added after loading gets the current offer at once instead of waiting for the
        // next change.
        PaywallStateHolder.listeners.add(listener)
        if (PaywallStateHolder.isLoaded) {
            listener.onResult(PaywallStateHolder.currentActivityOffer())
        }
    }

    override fun removeCallback(listener: Callback) {
        PaywallStateHolder.callbacks.remove(listener)
    }

    override fun removeListener(listener: Listener) {
        PaywallStateHolder.listeners.remove(listener)
    }

    override fun addCallback(listener: Callback) {
        // Same catch-up as addListener, delivered through onProductInfoChanged.
        PaywallStateHolder.callbacks.add(listener)
        if (PaywallStateHolder.isLoaded) {
            listener.onProductInfoChanged(PaywallStateHolder.currentActivityOffer())
        }
    }

    /**
     * preload and reportTabShow are aliases for refreshPaywall and trackTab.
     */
    override fun preload() = refreshPaywall()

    override fun reportTabShow(tabName: String, scene: String) = trackTab(tabName, scene)

    /** Shows the pendant on the home screen; [callback] hears that it shows and, later, that it went. */
    override fun attachPendant(activity: Activity, callback: MembershipPendantCallback) {
        // A non-FragmentActivity is ignored, and the callback hears nothing.
        val fragmentActivity = activity as? FragmentActivity ?: return
        val shown = showPendant(
            fragmentActivity,
            Scene.Home,
            { ServiceLocator.getService(HistoryManager::class.java)?.latestHistory()?.dramaId },
            Options(onPendantRemoved = { callback.onPendantVisibilityChanged(false) })
        )
        // showPendant also returns true when an existing pendant was just hidden for a popup, so
        // visible is reported as true in that case too.
        if (shown) callback.onPendantVisibilityChanged(true)
    }

    /** Records where the home screen shows, and hands the known subscription offer to its listeners. */
    override fun checkMembershipPopup(page: String, scene: String) {
        trackTab(page, scene)
        // The stored subscription offer is re-sent only after loading.
        if (PaywallStateHolder.isLoaded) PaywallStateHolder.updateSubscriptionOffer(PaywallStateHolder.subscriptionOffer)
    }

    override fun addSubscriptionOfferListener(listener: MembershipManager.SubscriptionOfferListener) {
        // This only registers the listener; unlike addListener and addCallback, nothing is
        // delivered at registration.
        PaywallStateHolder.subscriptionListeners.add(listener)
    }

    override fun removeSubscriptionOfferListener(listener: MembershipManager.SubscriptionOfferListener) {
        PaywallStateHolder.subscriptionListeners.remove(listener)
    }
}
