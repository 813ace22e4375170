/*
 * Drives one continue-watching window on the home screen through a shared singleton.
 * fetchLatestHistory fills latestHistory, and showSmallPopup adds the fading card.
 * PopupCountdownTimer later calls switchToSmall, which swaps in the small popup. play and close
 * act on whichever view popupView holds. An activity and container must be attached before
 * anything shows, and released blocks showing after releaseResources until an activity is attached
 * again.
 */
package floatingwindow

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.os.CountDownTimer
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import app.callback.LoginCallback
import app.log.Logger3
import app.paywall.ads.AdSdkBridge
import app.service.HistoryManager
import com.white.light.valvora.history.floatingwindow.FloatingWindowSmallView
import com.white.light.valvora.history.floatingwindow.FloatingWindowView
import com.white.light.valvora.service.data.HistoryItem
import locator.ServiceLocator
import util.DensityUtil

/**
 * The continue-watching window over the home screen: the latest history fades in as a card
 * (FloatingWindowView) and, when its countdown ends, shrinks to the small popup
 * (FloatingWindowSmallView). Either one opens the player; the close icon takes the window away.
 */
class FloatingWindowManager private constructor() {
    /**
     * Attaching a non-null activity clears released, so the window may show again. Setting null
     * leaves released as it is.
     */
    var activity: Activity? = null
        set(value) {
            field = value
            if (value != null) released = false
        }
    var container: FrameLayout? = null
    var latestHistory: HistoryItem? = null
    /** Set by releaseResources (the service's hide); only a new attach clears it. */
    var released = false
    /** True while the card shows and its countdown to the small popup runs. */
    var pendingShow = false
    var countDownTimer: CountDownTimer? = null
    var animatorSet: AnimatorSet? = null
    /**
     * Whichever view is on screen, the card or the small popup; null when neither is.
     */
    var popupView: View? = null
    var popupAnimator: ObjectAnimator? = null

    /** Loads the newest history from the backend (else the one kept on this device) and runs [onLoaded] when there is one. */
    fun fetchLatestHistory(onLoaded: () -> Unit) {
        // With no history service registered, nothing loads and onLoaded never runs.
        val historyManager = ServiceLocator.get(HistoryManager::class.java) ?: return
        historyManager.fetchHistory(object : LoginCallback<HistoryItem> {
            override fun onResult(result: HistoryItem?) {
                // A null answer from the backend falls back to the history kept on this device.
                // onLoaded runs only when one of the two gives a history.
                latestHistory = result ?: historyManager.getLastHistory()
                if (latestHistory != null) onLoaded()
            }

            override fun onError(code: Int, message: String?) {
                Logger3.log(TAG, "fetchLatestHistory error: $code $message")
                // Errors take the same local fallback.
                latestHistory = historyManager.getLastHistory()
                if (latestHistory != null) onLoaded()
            }
        })
    }

    /** Shows the latest history: the card fades in, then its countdown starts (AlphaAnimatorListener). */
    fun showSmallPopup() {
        val container = container ?: return
        val item = latestHistory ?: return
        // Blocked after releaseResources until a new activity is attached.
        if (released) return
        // Clears any earlier card, popup, timer or animation, so only one of this manager's views
        // is in the container.
        release()
        val card = FloatingWindowView(container.context, { play() }, { close() })
        card.bindData(item)
        card.alpha = 0f
        container.addView(card, layoutParams())
        popupView = card
        pendingShow = true
        val alphaAnimator = ObjectAnimator.ofFloat(card, View.ALPHA, 0f, 1f).setDuration(300)
        alphaAnimator.addListener(AlphaAnimatorListener(this, alphaAnimator))
        alphaAnimator.start()
        PopupEventReporter.reportRecentPlayShow(item.dramaId, item.chapterId)
    }

    /** The countdown ended: the card shrinks into the small popup. */
    fun switchToSmall() {
        val container = container ?: return
        val item = latestHistory ?: return
        pendingShow = false
        countDownTimer = null
        // If the card was closed during the countdown, nothing is swapped in.
        val card = popupView ?: return
        val small = FloatingWindowSmallView(container.context, { close() })
        small.bindData(item)
        small.setOnClickListener { play() }
        small.scaleX = 0f
        val shrink = ObjectAnimator.ofFloat(card, View.ALPHA, 1f, 0f)
        val grow = ObjectAnimator.ofFloat(small, View.SCALE_X, 0f, 1f)
        grow.addListener(ScaleXAnimatorListener(this))
        container.addView(small, layoutParams())
        container.removeView(card)
        popupView = small
        popupAnimator = grow
        // Kept so release can cancel it mid-animation; both animations run together for 300 ms.
        animatorSet = AnimatorSet().apply {
            playTogether(shrink, grow)
            duration = 300
            addListener(AnimatorSetListener(this@FloatingWindowManager))
            start()
        }
    }

    /** Opens the player at the latest history. */
    fun play() {
        val activity = activity ?: return
        val item = latestHistory ?: return
        val view = popupView ?: return
        // Needs an attached activity, a history and a view on screen. The view and the source name
        // recent_play_popup go to the ad bridge.
        ServiceLocator.get(AdSdkBridge::class.java)?.showAdBanner(activity, item.dramaId, item.title, "recent_play_popup", 1, view)
    }

    /**
     * Unlike releaseResources, this leaves released false, so a later showSmallPopup can show the
     * window again.
     */
    fun close() = release()

    /** Takes the window off the screen and stops its timer and animations. */
    fun release() {
        countDownTimer?.cancel()
        countDownTimer = null
        pendingShow = false
        animatorSet?.cancel()
        animatorSet = null
        popupAnimator = null
        popupView?.let { container?.removeView(it) }
        popupView = null
    }

    /** The service's hide: releases the window and lets go of the activity until the next attach. */
    fun releaseResources() {
        release()
        activity = null
        container = null
        released = true
    }

    /** The activity is going away: the window and the views are dropped; a new attach shows it again. */
    fun switchToTemporaryDestroy() {
        // Unlike releaseResources, released stays false, so the next attach can show the window
        // without waiting for a new hide.
        popupView?.let { container?.removeView(it) }
        popupView = null
        animatorSet?.cancel()
        animatorSet = null
        popupAnimator = null
        activity = null
        container = null
    }

    /**
     * Places the window in the bottom-end corner, 12 dp from the end edge and 72 dp above the
     * bottom.
     */
    private fun layoutParams() = FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.END
    ).apply {
        marginEnd = DensityUtil.dpToPxInt(12)
        bottomMargin = DensityUtil.dpToPxInt(72)
    }

    companion object {
        private const val TAG = "FloatingWindowManager"
        /**
         * Created on the first getInstance call. Kotlin's default lazy is synchronized, so all
         * threads share one instance.
         */
        private val sharedInstance by lazy { FloatingWindowManager() }

        @JvmStatic
        fun getInstance(): FloatingWindowManager = sharedInstance
    }
}
