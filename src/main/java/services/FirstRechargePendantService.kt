package services

import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.white.light.valvora.iap.paywall.PaywallProductInfo

/**
 * The first-recharge offer pendant (implementation: paywall.impl.FirstRechargePendantServiceImpl),
 * looked up through the ServiceLocator. Holds the members the home pendant queue calls.
 */
interface FirstRechargePendantService {
    enum class Scene { Home, Player }

    /** Where the pendant goes ([container], else the content root) and what runs once it is removed. */
    class Options(
        @JvmField val container: ViewGroup? = null,
        @JvmField val onPendantRemoved: (() -> Unit)? = null,
    )

    /** Hears the first-recharge offer once it is known (null when there is none). */
    interface Listener {
        fun onResult(activityOffer: PaywallProductInfo.ActivityOffersCoin?)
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

    /** Reports what brought the offer up (tab or page, and the trigger there). */
    fun trackTab(tabName: String, triggerScene: String)
}
