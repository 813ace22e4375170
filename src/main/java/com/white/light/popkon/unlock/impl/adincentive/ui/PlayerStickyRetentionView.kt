/*
 * Shows a retention panel over the player and wires its buttons and its back handling. The
 * constructor takes a RetentionInfo payload from the eligibility result, shows the used and total
 * watch counts, and attaches the close, VIP and go listeners. The VIP row is greyed out unless the
 * result is Eligible. Attaching the view registers a back callback, reports the show event and,
 * when the info carries a listener, starts a subscription lookup through weak references.
 * Detaching or cleanupAndDetach undoes these registrations. WeakAdListener holds the reward flag
 * from onEarned until onAdDismissed, then either unlocks or shows the panel again.
 */
package com.white.light.popkon.unlock.impl.adincentive.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.FragmentActivity
import binding.PackManager
import com.white.light.popkon.unlock.impl.R
import java.lang.ref.WeakReference
import kotlinx.coroutines.Job as LaunchedJob
import app.log.Logger3
import app.paywall.ads.AdEligibility
import app.paywall.ads.StickyEntryPaywallContext
import app.report.ReportUtil
import retention.RetentionInfo
import ad.rewarded.RewardedAdListener
import scope.LifecycleScope
import core.PaywallViewFactory
import locator.ServiceLocator
import sticky.CloseClickListener
import listeners.EmptyClickListener
import retention.popup.UnlockEntryClickListener as PageClickListener
import retention.popup.RetentionAnalytics as ReportParams
import retention.popup.ResumeObserver as StickyLifecycleObserver
import retention.popup.PanelWatchAdClickListener as VipClickListener
import retention.popup.SubscriptionCountdownCallback as WeakCallback
import toast.ToastUtil

/**
 * 覆盖在播放器上的挽留 Sticky View。
 */
class PlayerStickyRetentionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    internal val activity: FragmentActivity,
    resolveResult: AdEligibility,
    private val onAdUnlockSuccess: () -> Unit,
    internal val onVipUnlockSuccess: () -> Unit,
    internal val onExit: () -> Unit,
    private val onDismiss: (() -> Unit)? = null,
    private val onResult: ((StickyEntryPaywallContext) -> Unit)? = null,
) : FrameLayout(context, attrs, defStyleAttr) {

    internal val binding: PackManager
    /**
     * True only for AdEligibility.Eligible. AdEnabledButNoQuota still supplies retentionInfo but
     * leaves the VIP button disabled and grey.
     */
    internal val isVipResolved: Boolean
    internal val retentionInfo: RetentionInfo?

    /** Set when the go-VIP button opens the VIP page, so the next resume checks the membership once. */
    internal var isShowing = false

    private var backPressedCallback: OnBackPressedCallback? = null
    /**
     * Cancelled and cleared in onDetachedFromWindow before the view's other teardown.
     */
    internal var job: LaunchedJob? = null

    private var lifecycleObserver: StickyLifecycleObserver? = null

    init {
        isVipResolved = resolveResult is AdEligibility.Eligible

        val view = LayoutInflater.from(context).inflate(R.layout.valvora_view_sticky_retention, this, false)
        addView(view)
        binding = PackManager.bind(view)

        // Any other result, or a payload that is not a RetentionInfo, leaves info null, so the
        // counts below show 0 and 0.
        val info = when (resolveResult) {
            is AdEligibility.Eligible -> resolveResult.payload
            is AdEligibility.AdEnabledButNoQuota -> resolveResult.payload
            else -> null
        } as? RetentionInfo
        retentionInfo = info

        // A click listener makes the root clickable, so taps on the panel are consumed here
        // instead of reaching views beneath it.
        binding.root.setOnClickListener(EmptyClickListener())

        binding.restoreBtn.text = context.getString(R.string.valvora_retention_restore, "1")
        // Each null overview or field falls back to 0. For example, used=2 and total=5 format as 2
        // and 5, and a missing overview gives 0 and 0.
        var total = 0
        var used = 0
        info?.overview?.total?.let { total = it }
        info?.overview?.usedQuota?.let { used = it }
        binding.restoreTimeText.text = context.getString(R.string.valvora_free_watch_count, used, total)
        binding.dialogCloseBtn.setOnClickListener(CloseClickListener(this))
        binding.buttonImproveBtn.setOnClickListener(VipClickListener(this))
        binding.buttonGo.setOnClickListener(PageClickListener(this))
        if (!isVipResolved) {
            val grayColor = context.getColor(R.color.white_50)
            binding.buttonImproveBtn.isEnabled = false
            binding.buttonImproveBtn.setBackgroundResource(R.drawable.valvora_bg_retention_gradient_line_disabled)
            binding.restoreBtn.setTextColor(grayColor)
            binding.restoreTimeText.setTextColor(grayColor)
            binding.loopIcon.setColorFilter(grayColor)
        }


        // Registered in init, not on attach. Both onDetachedFromWindow and cleanupAndDetach remove
        // it, and whichever runs first nulls the field.
        val observer = StickyLifecycleObserver(this)
        lifecycleObserver = observer
        activity.lifecycle.addObserver(observer)
        setBackgroundResource(R.color.bg_default)
    }

    // ── visibility ────────────────────────────────────────

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        // The back callback is active only while the panel is visible, so a hidden panel lets back
        // presses reach other handlers.
        backPressedCallback?.isEnabled = visibility == VISIBLE
    }

    // ── 生命周期 ──────────────────────────────────────────

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // A new callback is created on each attach. Passing the activity as owner also lets the
        // dispatcher drop it when the activity is destroyed.
        backPressedCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                Logger3.d(TAG, msg = "back pressed, invoking onExit")
                // Teardown runs before onExit, so the callback and observer are gone and the view
                // is off its parent before the caller reacts.
                cleanupAndDetach()
                onExit.invoke()
            }
        }.also {
            activity.onBackPressedDispatcher.addCallback(activity, it)
        }

        ReportUtil.report("ad_unlock_entry_show", ReportParams.buildAnalyticsParams(retentionInfo))

        // The lookup runs only when the info has a listener. The weak references keep the pending
        // lookup from holding the view or the activity alive.
        retentionInfo?.takeIf { it.listener != null }?.let {
            val visibleStateRef = WeakReference(this)
            val activityRef = WeakReference(activity)

            ServiceLocator.get(PaywallViewFactory::class.java)
                ?.findAvailableSubscription(LifecycleScope(activity.lifecycle), WeakCallback(activityRef, visibleStateRef))
        }
    }

    override fun onDetachedFromWindow() {
        job?.cancel(null)
        job = null
        super.onDetachedFromWindow()
        backPressedCallback?.remove()
        backPressedCallback = null
        lifecycleObserver?.let {
            activity.lifecycle.removeObserver(it)
            lifecycleObserver = null
        }
    }

    // 将剩余毫秒数拆为时/分/秒，并以两位数字显示
    internal fun applyVipOfferCountdownLabels(remainingMillis: Long) {
        // Negative input clamps to 0. For example, 3,725,999 ms gives 3725 s, shown as 01:02:05.
        // Hours are not capped, so 100 hours shows "100".
        val totalSeconds = (remainingMillis / 1000L).coerceAtLeast(0L)
        val hours = totalSeconds / 3600L
        val minutes = totalSeconds % 3600L / 60L
        val seconds = totalSeconds % 60L
        binding.countdownHour.text = hours.toString().padStart(2, '0')
        binding.countdownMinute.text = minutes.toString().padStart(2, '0')
        binding.countdownSecond.text = seconds.toString().padStart(2, '0')
    }

    /**
     * The null checks make repeat calls harmless. Removing the view from its parent also triggers
     * onDetachedFromWindow, which repeats the removals and cancels job.
     */
    internal fun cleanupAndDetach() {
        backPressedCallback?.remove()
        backPressedCallback = null
        lifecycleObserver?.let {
            activity.lifecycle.removeObserver(it)
            lifecycleObserver = null
        }
        (parent as? ViewGroup)?.removeView(this)
    }

    fun showIfActive() {
        // Visibility is left unchanged if the activity is finishing or destroyed, or if the view
        // is no longer attached.
        if (!activity.isFinishing && !activity.isDestroyed && isAttachedToWindow) {
            visibility = VISIBLE
        }
    }


    class WeakAdListener(
        view: PlayerStickyRetentionView,
    ) : RewardedAdListener {

        /**
         * If the view has been collected, every callback below does nothing.
         */
        private val viewRef = WeakReference(view)

        /** 记录在关闭前是否收到过奖励 */
        private var rewardEarned = false

        override fun onAdImpression() {}

        override fun onAdShowedFull() {}


        /**
         * Tells the user the ad could not be shown and brings the panel back so they can try
         * again.
         */
        override fun onAdFailedToShow(errorCode: Int, errorMsg: String) {
            viewRef.get()?.let { view ->
                ToastUtil.show(view.context, view.context.getString(R.string.valvora_ad_show_failed))
                view.showIfActive()
            }
        }


        /**
         * Only records the reward; the unlock decision waits until the ad is dismissed.
         */
        override fun onEarned(origin: String?, quantity: Int) {
            rewardEarned = true
        }

        override fun onAdDismissed() {
            // The flag is reset here, so each ad session starts without a reward. With a reward
            // the panel tears down and calls onAdUnlockSuccess; without one it reappears.
            val earned = rewardEarned
            rewardEarned = false
            viewRef.get()?.let {
                if (earned) {
                    Logger3.d(TAG, msg = "showAdAndUnlock: reward earned, unlocking")
                    it.cleanupAndDetach()
                    it.onAdUnlockSuccess.invoke()
                } else {
                    it.showIfActive()
                }
            }
        }

        override fun onAdClicked() {

        }
    }

    companion object {
        private const val TAG = "PlayerStickyRetentionView"
    }
}
