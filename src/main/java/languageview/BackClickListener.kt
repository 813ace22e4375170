/*
 * Finishes the given activity on click, taking the user back to the previous screen.
 */
package languageview

import android.app.Activity
import android.view.View

/** The back button of the language screen: closes it. */
class BackClickListener(private val activity: Activity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.finish()
    }
}
