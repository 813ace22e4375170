package settingui

import android.content.Intent
import android.os.SystemClock
import android.view.View
import com.white.light.valvora.profile.setting.AboutActivity

/**
 * The about screen's top icon (kind 0): five taps, each within a second of the last, open the
 * debug info screen; a slower tap starts the count again.
 */
class TopIconClickListener(private val target: Any, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                val activity = target as AboutActivity
                val now = SystemClock.elapsedRealtime()
                activity.clickCount = if (now - activity.lastClickTime <= TAP_INTERVAL_MS) activity.clickCount + 1 else 1
                activity.lastClickTime = now
                if (activity.clickCount >= TAPS) {
                    activity.clickCount = 0
                    activity.startActivity(Intent().setClassName(activity, DEBUG_INFO_ACTIVITY))
                }
            }
        }
    }

    companion object {
        const val TAPS = 5
        const val TAP_INTERVAL_MS = 1000L
        const val DEBUG_INFO_ACTIVITY = "com.white.light.valvora.profile.setting.DebugInfoActivity"
    }
}
