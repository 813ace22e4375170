package services

import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.white.light.valvora.iap.paywall.PaywallProductInfo

/**
 * The first-recharge offer pendant (implementation: paywall.impl.FirstRechargePendantServiceImpl),
 * looked up through the ServiceLocator. Holds the members the home pendant queue calls.
 */
interface FirstRechargePendantService {
    /**
     * Where the pendant shows. The impl reads the ordinal: the first scene (the player, where each
     * episode switch shows it again) expands it anew each time and collapses it after 8 s.
     */
    enum class Scene { Player, Home }

    /**
     * Where the pendant goes ([container], else the content root), what runs once it is removed,
     * and whether it hides while the first-recharge popup is open ([hideOnPopup]).
     */
    class Options(
        @JvmField val container: ViewGroup? = null,
        @JvmField val hideOnPopup: Boolean = false,
        @JvmField val onPendantRemoved: (() -> Unit)? = null,
    )

    /** Hears the first-recharge offer once it is known (null when there is none). */
    interface Listener {
        fun onResult(activityOffer: PaywallProductInfo.ActivityOffersCoin?)
    }

    /** Hears each change of the first-recharge offer (null when there is none). */
    interface Callback {
        fun onProductInfoChanged(activityOffer: PaywallProductInfo.ActivityOffersCoin?)
    }

    fun addListener(listener: Listener)

    fun removeListener(listener: Listener)

    /** Shows the pendant; true when it is on screen. */
    fun showPendant(
        activity: FragmentActivity,
        scene: Scene,
        dramaIdProvider: () -> String?,
        options: Options
    ): Boolean

    fun removePendant(activity: FragmentActivity, scene: Scene)

    fun collapsePendant(activity: FragmentActivity)

    fun expandPendant(activity: FragmentActivity)

    /** Asks the backend for the first-recharge offer again (the cold-start query). */
    fun refreshPaywall()

    fun addCallback(listener: Callback)

    fun removeCallback(listener: Callback)

    /** Reports what brought the offer up (tab or page, and the trigger there). */
    fun trackTab(tabName: String, triggerScene: String)
}
