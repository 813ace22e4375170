package settingui

import android.view.View

/** The settings screen's age row: the app has no age screen or age setting, so a tap does nothing. */
class AgeClickListener : View.OnClickListener {
    override fun onClick(v: View) {
    }
}
