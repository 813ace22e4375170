/*
 * A click listener whose action is picked by kind; only kind 2 does anything, and it finishes the
 * held activity.
 */
package activityclick

import android.app.Activity
import android.view.View

/** Kind 2: a tap outside PermissionDialogActivity's content closes it. */
class FinishClickListener(private val activity: Activity, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            2 -> activity.finish()
        }
    }
}
