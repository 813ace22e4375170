/*
 * Routes every Request through onTrigger. A pendant answer goes straight to the PendantPresenter
 * whatever the position. Any other trigger on the home tab first sets up the two service
 * listeners, once per controller, and then restarts the queue. The controller is also the queue's
 * IndexCallback, so shownPendant mirrors the index the presenter last reported. A lifecycle
 * observer removes both listeners when the activity is destroyed.
 */
package app.tabs

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import app.home.ActivityPendantListener
import app.home.FirstRechargePendantListener
import app.log.Logger3
import app.pendant.PendantPresenter
import app.service.ApiService
import com.white.light.valvora.MainActivity
import locator.ServiceLocator
import services.FirstRechargePendantService

/**
 * Asks for the content of MainActivity's current tab. The home (discover) tab carries the pendant
 * queue: on a resume or a tab switch the controller listens to the campaign and first-recharge
 * services (their answers come back as [PendantPresenter.Event.Payload] requests) and starts the
 * queue; the answers go to the queue.
 */
class TabRequestController(private val activity: MainActivity) : PendantPresenter.IndexCallback {
    /** What makes the current tab ask for its content. */
    interface Trigger {
        /** The home screen came to the front. */
        object Resume : Trigger
    }

    /**
     * position is a tab index; HOME_TAB is 1.
     */
    class Request(@JvmField val position: Int, @JvmField val trigger: Trigger)

    val pendantPresenter = PendantPresenter(activity)

    /** Index in the pendant queue of the pendant on screen, -1 when none. */
    var shownPendant = -1
        private set

    private var activityListener: ActivityPendantListener? = null
    private var rechargeListener: FirstRechargePendantListener? = null

    fun onTrigger(request: Request) {
        val trigger = request.trigger
        Logger3.d(TAG, "onTrigger position=${request.position} trigger=${trigger.javaClass.simpleName}")
        // Answers are handled before the position check, so they reach the queue even while
        // another tab is current; the queue itself stops walking off the home tab.
        if (trigger is PendantPresenter.Event.Payload) {
            pendantPresenter.onEvent(trigger, this)
            return
        }
        // A trigger on any other tab stops here, with no listeners set up and no walk.
        if (request.position != HOME_TAB) return
        listen()
        pendantPresenter.restart(this)
    }

    /**
     * The presenter calls this with -1 when nothing is on screen.
     */
    override fun onIndex(index: Int) {
        shownPendant = index
    }

    /** Starts listening to the pendant services once; stops when the activity is destroyed. */
    private fun listen() {
        // A set activityListener marks that listening has begun, so later triggers skip the setup.
        if (activityListener != null) return
        val campaign = ServiceLocator.get(ApiService::class.java)
        val recharge = ServiceLocator.get(FirstRechargePendantService::class.java)
        val onActivity = ActivityPendantListener(activity).also { activityListener = it }
        val onRecharge = FirstRechargePendantListener(activity).also { rechargeListener = it }
        // Registered in the same call as the listeners, so removal on destroy covers exactly the
        // pair added below.
        activity.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) {
                campaign?.removeListener(onActivity)
                recharge?.removeListener(onRecharge)
            }
        })
        // A service that is not there will show nothing: the queue does not wait for it.
        if (campaign == null) onTrigger(Request(HOME_TAB, PendantPresenter.Event.Payload(PendantPresenter.KEY_ACTIVITY, false)))
        // These false answers go in before onTrigger calls restart, so the walk that follows
        // already skips a missing service's pendant.
        if (recharge == null) onTrigger(Request(HOME_TAB, PendantPresenter.Event.Payload(PendantPresenter.KEY_FIRST_RECHARGE, false)))
        campaign?.addListener(onActivity)
        recharge?.addListener(onRecharge)
    }

    companion object {
        private const val TAG = "TabRequestController"

        /** The discover tab, where the home pendants show. */
        const val HOME_TAB = 1
    }
}
