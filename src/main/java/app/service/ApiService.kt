package app.service

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import app.home.HomeConfigCallback
import app.pendant.ActionCallback
import com.white.light.valvora.service.ActivityInfo

/**
 * The activity-campaign service (campaign config, campaign dialog and floating ball), looked up
 * through the ServiceLocator. Holds the members the home screen calls.
 */
interface ApiService {
    /** Hears the campaign info once it is known (null when there is no campaign). */
    interface Listener {
        fun onResult(activityInfo: ActivityInfo?)
    }

    /** Loads the campaign config for the home screen and tells [callback] when it is there. */
    fun getConfig(activity: Activity, callback: HomeConfigCallback)

    fun addListener(listener: Listener)

    fun removeListener(listener: Listener)

    /**
     * Shows the campaign dialog (or the floating ball); true when something was shown. [callback]
     * runs when nothing more is shown after it, so the next pendant can take its turn.
     */
    fun showActivityDialog(activity: FragmentActivity, callback: ActionCallback?): Boolean

    /** The my-list or profile tab came to the front. */
    fun onTabShown(activity: Activity)
}
