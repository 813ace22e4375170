/*
 * Declares the campaign calls used by the home screen and the pendant queue; the service is looked
 * up by interface through ServiceLocator. Listeners added with addListener hear each campaign
 * result. observeActivityBanner pairs addListener with a lifecycle observer that calls
 * removeListener on ON_DESTROY, so a screen needs no cleanup of its own. collapseBall defaults to
 * doing nothing. showActivityDialog's boolean tells the pendant queue whether to wait for the
 * callback or move on.
 */
package app.service

import android.app.Activity
import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.home.HomeConfigCallback
import app.pendant.ActionCallback
import com.white.light.valvora.service.ActivityInfo
import com.white.light.valvora.service.ImageInfo

/**
 * The activity-campaign service (campaign config, campaign dialog and floating ball, and the
 * campaign entries that lists show as a card), looked up through the ServiceLocator.
 */
interface ApiService {
    /** Hears the campaign info once it is known (null when there is no campaign). */
    interface Listener {
        fun onResult(activityInfo: ActivityInfo?)
    }

    /** Loads the campaign config for the home screen and tells [callback] when it is there. */
    fun getConfig(activity: Activity, callback: HomeConfigCallback)

    /**
     * Every added listener must be removed again; observeActivityBanner does this for lifecycle
     * owners.
     */
    fun addListener(listener: Listener)

    fun removeListener(listener: Listener)

    /**
     * Shows the campaign dialog (or the floating ball); true when something was shown. [callback]
     * runs when nothing more is shown after it, so the next pendant can take its turn.
     */
    fun showActivityDialog(activity: FragmentActivity, callback: ActionCallback?): Boolean

    /** The my-list or profile tab came to the front. */
    fun onTabShown(activity: Activity)

    /**
     * Gives the campaign card image for a list position, or null. fetchImageInfo is the suspending
     * form.
     */
    fun getImageInfo(position: Int): ImageInfo?

    suspend fun fetchImageInfo(position: Int): ImageInfo?

    fun onItemClick(context: Context, position: Int)

    /** Folds the floating ball aside while a list scrolls. */
    fun collapseBall(activity: FragmentActivity) {}

    /** Runs [onChanged] each time the campaign info arrives, until [owner] is destroyed. */
    fun observeActivityBanner(owner: LifecycleOwner, onChanged: () -> Unit) {
        // The wrapper drops the ActivityInfo, so onChanged only learns that a result arrived.
        val listener = object : Listener {
            override fun onResult(activityInfo: ActivityInfo?) = onChanged()
        }
        addListener(listener)
        owner.lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                // Each call registers its own listener, so two calls with the same owner give two
                // notifications per result; both are removed on destroy.
                if (event == Lifecycle.Event.ON_DESTROY) removeListener(listener)
            }
        })
    }
}
