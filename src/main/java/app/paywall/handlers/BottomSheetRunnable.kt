package app.paywall.handlers

import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.ironsource.g6_2
import guard.ErrorGuard
import tasks.GuardedWorker

class BottomSheetRunnable(
    private val target: Any,
    private val taskType: Int
) : Runnable {
    /**
     * taskType picks which cast is made on target; a target of the wrong type throws
     * ClassCastException.
     */
    override fun run() {
        when (taskType) {
            0 -> {
                val parent = target as View
                val behavior = BottomSheetBehavior.from(parent)
                behavior.J = true
                behavior.K = false
                behavior.E(false)
                // Opens the sheet fully expanded as soon as it is attached.
                behavior.G(BottomSheetBehavior.STATE_EXPANDED)
            }
            1 -> {
                g6_2.N(target as g6_2)
            }
            else -> {
                val worker = target as GuardedWorker
                // The worker is skipped while ErrorGuard reports GuardedWorker as crashing, and
                // anything it throws goes to ErrorGuard instead of the caller.
                if (!ErrorGuard.isCrashing(GuardedWorker::class.java)) {
                    try { worker.work() } catch (t: Throwable) { ErrorGuard.handleThrowable(GuardedWorker::class.java, t) }
                }
            }
        }
    }
}
