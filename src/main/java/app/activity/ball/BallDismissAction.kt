/*
 * Hides the activity ball for the rest of the day: it stores today's date under the dismiss key,
 * clears the service's ball request flag, then hides the ball view.
 */
package app.activity.ball

import activity2.SimpleConfigStore
import android.view.View
import com.white.light.valvora.activity.impl.ActivityServiceImpl
import com.white.light.valvora.activity.ui.ActivityBallView

class BallDismissAction(
    private val activityService: ActivityServiceImpl,
    private val ballView: ActivityBallView,
) : () -> Unit {

    override fun invoke() {
        SimpleConfigStore.instance.saveString("key_ball_dismiss_day", ActivityServiceImpl.todayDate())
        activityService.ballRequested = false
        ballView.visibility = View.GONE
    }
}
