package app.history.ui

import android.view.View
import appevents.EventLoggerImpl
import com.facebook.FacebookButtonBase
import com.facebook.q_2
import com.white.light.popkon.R
import com.white.light.popkon.history.HistoryFragment
import crashguard.CrashGuard

/**
 * kind 0 handles the history popup; any other kind treats target as a FacebookButtonBase, so a
 * wrong pairing fails on the cast.
 */
class ClickDispatcher(val target: Any, val kind: Int) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (kind) {
            0 -> {
                val fragment = target as HistoryFragment
                fragment.popupWindow?.dismiss()
                fragment.mTvSelectAll.text = fragment.getString(R.string.select_all)
                fragment.onRefresh()
                // Looks up the counter for the current page twice; if the list is null or the
                // entry missing, both steps are skipped.
                fragment.selectedCounts?.get(fragment.selectedPosition)?.reset()
                fragment.selectedCounts?.get(fragment.selectedPosition)?.setEnabled(false)
            }
            else -> {
                val button = target as FacebookButtonBase
                // When the button class is flagged as crashing, the click is dropped entirely,
                // including the caller's own listener.
                if (CrashGuard.isObjectCrashing(FacebookButtonBase::class.java)) {
                    return
                }
                try {
                    val context = button.context
                    // Logging failures are caught here so the click still reaches the listeners
                    // below.
                    if (!CrashGuard.isObjectCrashing(button)) {
                        try {
                            val loggerImpl = EventLoggerImpl(context, null)
                            val eventName = button.b
                            val sdk = com.facebook.g_2.a
                            if (q_2.c()) {
                                loggerImpl.logEvent(null, eventName)
                            }
                        } catch (th: Throwable) {
                            CrashGuard.handleThrowable(button, th)
                        }
                    }
                    // Only one listener runs: the one in d wins over c.
                    val onClickListener = button.d
                    if (onClickListener != null) {
                        onClickListener.onClick(view)
                    } else {
                        val onClickListener2 = button.c
                        onClickListener2?.onClick(view)
                    }
                } catch (th: Throwable) {
                    // Any failure, even from a caller's listener, is swallowed and reported
                    // against the button class.
                    CrashGuard.handleThrowable(FacebookButtonBase::class.java, th)
                }
            }
        }
    }
}
