/*
 * Counts five seconds in one-second ticks it ignores, then has the manager swap the card for the
 * small popup.
 */
package floatingwindow

import android.os.CountDownTimer

/** Keeps the continue-watching card up for five seconds, then shrinks it into the small popup. */
class PopupCountdownTimer(private val manager: FloatingWindowManager) : CountDownTimer(5_000L, 1_000L) {
    override fun onTick(millisUntilFinished: Long) {}

    override fun onFinish() {
        manager.switchToSmall()
    }
}
