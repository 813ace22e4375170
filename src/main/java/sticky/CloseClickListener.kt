package sticky

import android.view.View
import com.white.light.popkon.unlock.impl.adincentive.ui.PlayerStickyRetentionView

/** The sticky retention panel's close button: like back, the panel goes and the player is left. */
class CloseClickListener(private val view: PlayerStickyRetentionView) : View.OnClickListener {
    override fun onClick(v: View?) {
        view.cleanupAndDetach()
        view.onExit.invoke()
    }
}
