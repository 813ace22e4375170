/*
 * Holds direct references to the sticky retention view's children so each is looked up only once.
 * bind finds every child by id under root and passes them to the constructor in field order. The
 * references are exposed as plain Java fields, so callers in either language read them directly.
 */
package binding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.white.light.valvora.R

/** The views of layout valvora_view_sticky_retention that PlayerStickyRetentionView binds. */
class PackManager(
    @JvmField val root: View,
    @JvmField val restoreBtn: TextView,
    @JvmField val restoreTimeText: TextView,
    @JvmField val dialogCloseBtn: View,
    @JvmField val buttonImproveBtn: View,
    @JvmField val buttonGo: View,
    @JvmField val loopIcon: ImageView,
    @JvmField val countdownHour: TextView,
    @JvmField val countdownMinute: TextView,
    @JvmField val countdownSecond: TextView,
    @JvmField val clVipOfferCountDown: View,
    @JvmField val tvVipOfferCountdown: TextView,
) {
    companion object {
        /**
         * Every parameter is non-null, so an id missing from the inflated layout makes bind fail
         * at once, and a view of the wrong class fails with a cast error.
         */
        @JvmStatic
        fun bind(root: View): PackManager = PackManager(
            root,
            root.findViewById(R.id.restore_btn),
            root.findViewById(R.id.restore_time_text),
            root.findViewById(R.id.dialog_close_btn),
            root.findViewById(R.id.button_improve_btn),
            root.findViewById(R.id.button_go),
            root.findViewById(R.id.loop_icon),
            root.findViewById(R.id.countdown_hour),
            root.findViewById(R.id.countdown_minute),
            root.findViewById(R.id.countdown_second),
            root.findViewById(R.id.cl_vip_offer_count_down),
            root.findViewById(R.id.tv_vip_offer_countdown),
        )
    }
}
