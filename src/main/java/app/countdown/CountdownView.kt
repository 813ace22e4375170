/*
 * Shows a countdown in an optional hours TextView plus minutes and seconds TextViews, each padded
 * to two digits, ticking once per second through a CountDownTimer. start2 starts a timer unless
 * one is already running, and cancel stops it and clears the running flag so start2 can run again.
 * When the time runs out, or the duration is zero or below from the start, every field is set to
 * "00" and the onFinish callback is invoked.
 */
package app.countdown

import android.os.CountDownTimer
import android.view.View
import android.widget.TextView

class CountdownView(
    private val view: TextView?,
    private val tvMins: TextView,
    private val tvSecond: TextView,
    private val durationMillis: Long,
    private val onFinish: (() -> Unit)?
) {

    private var timer: CountDownTimer? = null
    private var running = false

    fun start2() {
        var durationMillis = durationMillis
        // Repeat calls do nothing while a timer runs; the flag is cleared only by cancel or by the
        // timer finishing.
        if (running) return

        if (durationMillis < 0) durationMillis = 0
        if (durationMillis <= 0) {
            if (isViewVisible() && view != null) view.text = "00"
            tvMins.text = "00"
            tvSecond.text = "00"
            view?.post { onFinish?.invoke() }
            
            return
        }

        running = true

        timer = object : CountDownTimer(durationMillis, 1000) {

            override fun onTick(millisUntilFinished: Long) {
                // Example: 3,725,000 ms left gives 3725 s and hours 1; minutes is 2 with the hours
                // view visible, else 62; seconds is 5.
                val totalSeconds = millisUntilFinished / 1000
                val hours = totalSeconds / 3600

                // Without a visible hours view, minutes carry the full remaining time
                val minutes = if (isViewVisible()) totalSeconds % 3600 / 60 else totalSeconds / 60
                val seconds = totalSeconds % 60

                if (isViewVisible()) {
                    if (view != null) {
                        view.text = hours.toString().padStart(2, '0')
                    }
                }

                tvMins.text = minutes.toString().padStart(2, '0')
                tvSecond.text = seconds.toString().padStart(2, '0')
            }

            override fun onFinish() {
                if (isViewVisible()) {
                    if (view != null) {
                        view.text = "00"
                    }
                }
                tvMins.text = "00"
                tvSecond.text = "00"
                running = false
                onFinish?.invoke()
            }
        }.start()

    }

    fun cancel() {
        timer?.cancel()
        timer = null
        running = false
    }

    private fun isViewVisible(): Boolean {
        return view != null && view.visibility == View.VISIBLE
    }
}
