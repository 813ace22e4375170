/*
 * Shows an offer pendant that switches between an expanded card and a narrow collapsed tab with a
 * shrunken icon. `bind` stores the product, config and callbacks, starts a countdown, optionally
 * expands, and may schedule an auto-collapse. `expand` and `collapse` both go through
 * `animateTransition`, which runs every property change in one `AnimatorSet`. When that set
 * finishes without being cancelled, it snaps to `applyExpandedStyle` or `applyCollapsedStyle`,
 * which also record the corner radius and scale factor the next animation starts from.
 * `onDetachedFromWindow` stops the timers, the animation and the pre-draw listener, and drops
 * every view and data reference.
 */
package com.white.light.valvora.paywall.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import color.ColorHelper
import com.white.light.valvora.R
import com.white.light.valvora.iap.paywall.PaywallProductInfo
import app.countdown.CountdownView
import app.paywall.handlers.AutoCollapseTask
import app.paywall.handlers.CloseOrLoginClickListener
import app.paywall.handlers.CountdownFinishCallback
import app.paywall.handlers.PendantAnimatorListener
import app.paywall.handlers.PendantInterpolator
import app.paywall.handlers.PreDrawScrollListener
import app.paywall.handlers.SwitchClickListener
import app.report.ReportUtil
import app.text.EventTracker
import util.DensityUtil

class FirstRechargePendantView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    @JvmField var anchorView: View? = null
    /**
     * The body's gradient, created or adopted once by `ensureGradientBackground`. The style
     * methods edit it in place, and it is handed to the width animator.
     */
    private var background: GradientDrawable? = null
    var bodyView: View? = null
    var bonusTextView: TextView? = null
    @JvmField var callbacks: Listener? = null
    var closeButton: View? = null
    /**
     * Last measured vertical offset between the icon centre and the body centre. It is the
     * fallback whenever the views are not laid out, so a failed measurement keeps the previous
     * value.
     */
    var collapsedTranslationY: Float = 0f
    /**
     * Set before the animation starts, so it reflects the target state even while the animation is
     * still running.
     */
    @JvmField var collapsed: Boolean = false
    @JvmField var config: Config? = null
    var countdownTextView: TextView? = null
    var countdownTimer: CountdownView? = null
    /**
     * Current corner radius of the body: 0 when collapsed and 16dp when expanded.
     * `animateTransition` reads it as its starting radius.
     */
    var cornerRadius: Float = 0f
    @JvmField var collapsing: Boolean = false
    var highlightView: View? = null
    var glowView: View? = null
    var iconView: View? = null
    var animatorSet: AnimatorSet? = null
    var preDrawListener: PreDrawScrollListener? = null
    /**
     * 0.2 when collapsed and 1 when expanded. It is the starting value passed to
     * `PendantAnimatorListener` on the next transition.
     */
    var scaleFactor: Float = 1f
    /**
     * `startTranslationX`, `startX`, `anchorView`, `pendantView` and `translationOffset` are
     * assigned in `animateTransition` just before `PreDrawScrollListener` is registered.
     * `clearPreDrawListener` resets them.
     */
    @JvmField var startTranslationX: Float = 0f
    @JvmField var startX: Float = 0f
    var subtitleTextView: TextView? = null
    var titleTextView: TextView? = null
    @JvmField var pendantView: View? = null
    var product: PaywallProductInfo.ActivityOffersCoin? = null
    @JvmField var translationOffset: Float = 0f

    /**
     * Posted with `postDelayed` in `bind` and removed in `bind`, `collapse`, `expand` and on
     * detach, so at most one copy is pending at a time.
     */
    val autoCollapseTask: AutoCollapseTask = AutoCollapseTask(this, 0)

    val easeInterpolator: TimeInterpolator = PendantInterpolator()
    val linearInterpolator: TimeInterpolator = LinearInterpolator()

    /**
     * Gradient stops. The end stop is fully opaque when expanded and faded to alpha 0x33 when
     * collapsed.
     */
    val accentStartColor: Int = Color.parseColor("#FD3D05")
    val accentEndColor: Int = Color.parseColor("#FFBD42")


    /**
     * The gradient is created before `applyExpandedStyle` because that style writes colours into
     * `background`. Without it, the first style pass would skip the gradient. The view therefore
     * starts in the expanded look.
     */
    init {
        isClickable = true
        isFocusable = true
        // Turning off child clipping lets the scaled and translated icon draw outside this
        // layout's bounds.
        clipChildren = false
        clipToPadding = false
        LayoutInflater.from(context).inflate(R.layout.layout_paywall_main_pendant, this, true)
        iconView = findViewById(R.id.first_recharge_pendant_icon)
        highlightView = findViewById(R.id.first_recharge_pendant_highlight)
        glowView = findViewById(R.id.first_recharge_pendant_glow)
        bodyView = findViewById(R.id.first_recharge_pendant_body)
        closeButton = findViewById(R.id.first_recharge_pendant_close)
        bonusTextView = findViewById(R.id.first_recharge_bonus_text)
        titleTextView = findViewById(R.id.first_recharge_title_text)
        subtitleTextView = findViewById(R.id.first_recharge_subtitle_text)
        countdownTextView = findViewById(R.id.first_recharge_countdown_text)
        ensureGradientBackground()
        applyExpandedStyle()
        setOnClickListener(SwitchClickListener(this, 0))
        closeButton?.setOnClickListener(CloseOrLoginClickListener(this, 0))
    }

    fun bind(product: PaywallProductInfo.ActivityOffersCoin, config: Config, callbacks: Listener, animate: Boolean = true) {
        this.product = product
        this.config = config
        this.callbacks = callbacks
        // `INVISIBLE` rather than `GONE` keeps the bonus text's layout space, so the card size
        // does not change with the offer.
        bonusTextView?.let { it.visibility = if (product.findBonus().isNullOrEmpty()) View.INVISIBLE else View.VISIBLE }
        glowView?.let { it.visibility = if (product.findBonus().isNullOrEmpty()) View.INVISIBLE else View.VISIBLE }
        bonusTextView?.text = "+${product.findBonus()}"
        // The previous timer is cancelled before being replaced, so rebinding never leaves two
        // countdowns running. A new one is created only when both the title and countdown views
        // exist.
        countdownTimer?.cancel()
        titleTextView?.let { title ->
            countdownTextView?.let { countdown ->
                CountdownView(
                    null,
                    title,
                    countdown,
                    durationMillis = product.remainingMs,
                    onFinish = CountdownFinishCallback(this, product)
                ).also {
                    countdownTimer = it
                }.start2()
            }
        }
        // With `animate` false, the view keeps whatever style it currently shows.
        if (animate) {
            expand()
        }
        // Schedules a collapse 8000 ms after this bind. Removing first ensures an earlier pending
        // task does not fire sooner.
        if (this.config?.autoCollapse == true) {
            removeCallbacks(autoCollapseTask)
            postDelayed(autoCollapseTask, 8000L)
        }
    }

    /**
     * Cancels any pending auto-collapse, so a manual collapse is not followed by a second one.
     * `fromAutoCollapse` only changes the reported `clicked_content` value.
     */
    fun collapse(fromAutoCollapse: Boolean) {
        removeCallbacks(autoCollapseTask)
        collapsed = true
        animateTransition(false)
        ReportUtil.report(
            "widget_retention_click", mapOf(
                "widget_id" to "0000001",
                "tab_name" to EventTracker.tabName,
                "trigger_scene" to EventTracker.triggerScene,
                "clicked_content" to if (fromAutoCollapse) "timeout_auto_close" else "swipe_collapse"
            )
        )
    }

    /**
     * Visibility is set before animating so the expand animation can be seen even if the view was
     * hidden.
     */
    fun expand() {
        removeCallbacks(autoCollapseTask)
        collapsed = false
        visibility = View.VISIBLE
        animateTransition(true)
    }

    /**
     * Final collapsed state, applied at the end of a collapse animation or directly when the core
     * views are missing. Swapping `translationZ` puts the icon above the body.
     */
    fun applyCollapsedStyle() {
        translationX = 0f
        bodyView?.translationZ = 0f
        iconView?.translationZ = DensityUtil.dp(1).toFloat()
        glowView?.alpha = 0f
        bonusTextView?.alpha = 0f
        closeButton?.alpha = 0f
        closeButton?.visibility = View.INVISIBLE
        iconView?.apply {
            scaleX = COLLAPSED_SCALE
            scaleY = COLLAPSED_SCALE
            bodyView?.let {
                if (it.isLaidOut && isLaidOut) {
                    // Aligns the icon's left edge with the body's left edge plus the edge offset.
                    // For example, with body.left=100, edgeOffset=8 and icon.left=40, translationX
                    // is 68. When either view is not laid out, the old translation stays.
                    translationX = it.left.toFloat() + DensityUtil.edgeOffset() - left.toFloat()
                }
            }
            translationY = verticalOffsetBetween(this, bodyView) ?: collapsedTranslationY
        }
        highlightView?.alpha = 1f
        applyWidthAndEndMargin(bodyView, DensityUtil.dpInt(60), DensityUtil.dpInt(0))
        // The local 16dp radius shapes the corners, while the field records 0 as the collapsed
        // starting radius for the next animation.
        val cornerRadius = DensityUtil.dp(16).toFloat()
        this.cornerRadius = 0f
        scaleFactor = 0.2f
        background?.apply {
            colors = intArrayOf(
                accentStartColor,
                ColorHelper.withAlpha(accentEndColor, 0x33),
            )
            // GradientDrawable radii come in (x, y) pairs for top-left, top-right, bottom-right
            // and bottom-left. Only the left corners are rounded here, giving a tab against the
            // right edge.
            cornerRadii = floatArrayOf(
                cornerRadius, cornerRadius, 0f, 0f,
                0f, 0f, cornerRadius, cornerRadius
            )
        }
        arrayOf(titleTextView, subtitleTextView, countdownTextView).forEach { view ->
            view?.translationX = DensityUtil.dp(12).toFloat()
        }
    }

    /**
     * Inverse of the collapsed style: all four corners are rounded, the body sits above the icon,
     * and the icon returns to its natural size and position.
     */
    fun applyExpandedStyle() {
        translationX = 0f
        iconView?.translationZ = 0f
        bodyView?.translationZ = DensityUtil.dp(1).toFloat()
        glowView?.alpha = 1f
        bonusTextView?.alpha = 0.76f
        closeButton?.alpha = 1f
        closeButton?.visibility = View.VISIBLE
        iconView?.apply {
            scaleX = 1f
            scaleY = 1f
            translationX = 0f
            translationY = 0f
        }
        highlightView?.alpha = 0f
        applyWidthAndEndMargin(bodyView, DensityUtil.dpInt(53), DensityUtil.dpInt(4))
        val cornerRadius = DensityUtil.dp(16).toFloat()
        this.cornerRadius = cornerRadius
        scaleFactor = 1f
        background?.apply {
            colors = intArrayOf(
                accentStartColor,
                ColorHelper.withAlpha(accentEndColor, 0xFF),
            )
            cornerRadii = floatArrayOf(
                cornerRadius, cornerRadius, cornerRadius, cornerRadius,
                cornerRadius, cornerRadius, cornerRadius, cornerRadius
            )
        }
        arrayOf(titleTextView, subtitleTextView, countdownTextView).forEach { view ->
            view?.translationX = 0f
        }
    }

    /**
     * Cancelling the running set fires its `onAnimationCancel`, which clears the pre-draw listener
     * and blocks its end-state snap. Because every start value is read from current properties, an
     * interrupted transition reverses smoothly from wherever it stopped.
     */
    fun animateTransition(toExpanded: Boolean) {
        animatorSet?.cancel()
        animatorSet = null
        clearPreDrawListener()
        ensureGradientBackground()
        val edgeOffset = DensityUtil.edgeOffset()
        val expandedWidth = DensityUtil.dpInt(53)
        val collapsedWidth = DensityUtil.dpInt(60)
        val expandedMarginEnd = DensityUtil.dpInt(4)
        val collapsedMarginEnd = DensityUtil.dpInt(0)
        val cornerRadius = DensityUtil.dp(16).toFloat()
        val textOffset = DensityUtil.dp(12).toFloat()
        val icon = iconView
        val highlight = highlightView
        val glow = glowView
        val bonusText = bonusTextView
        val close = closeButton
        val body = bodyView
        // Without the core views there is nothing to animate, so jump to the final state
        if (icon == null || highlight == null || body == null) {
            // Both style methods use safe calls, so they also work when some views are null.
            if (toExpanded) applyExpandedStyle() else applyCollapsedStyle()
            return
        }
        // The z-order is swapped at the start, so the element that ends on top stays on top for
        // the whole animation.
        if (toExpanded) {
            icon.translationZ = 0f
            bodyView?.translationZ = DensityUtil.dp(1).toFloat()
            closeButton?.visibility = View.VISIBLE
        } else {
            body.translationZ = 0f
            iconView?.translationZ = DensityUtil.dp(1).toFloat()
            // Measured now, while the views are laid out. The cached value is reused if a later
            // measurement returns null.
            collapsedTranslationY = verticalOffsetBetween(icon, body) ?: collapsedTranslationY
        }
        val targetTranslationY = collapsedTranslationY
        startTranslationX = icon.translationX
        translationOffset = 0f
        anchorView = body
        pendantView = icon
        startX = edgeOffset
        collapsing = !toExpanded
        clearPreDrawListener()
        if (anchorView != null && pendantView != null) {
            val listener = PreDrawScrollListener(this)
            preDrawListener = listener
            viewTreeObserver.addOnPreDrawListener(listener)
        }
        val animators = ArrayList<Animator>()
        // Fades run for 300 ms with linear timing, so they finish before the 500 ms motion does.
        if (glow != null) {
            animators.add(createAlphaAnimator(glow, if (toExpanded) 1f else 0f, 300L, linearInterpolator))
        }
        if (bonusText != null) {
            animators.add(createAlphaAnimator(bonusText, if (toExpanded) 0.76f else 0f, 300L, linearInterpolator))
        }
        if (close != null) {
            animators.add(createAlphaAnimator(close, if (toExpanded) 1f else 0f, 300L, linearInterpolator))
        }
        // Collapsing shrinks the icon to 0.6 and moves it to the body's vertical centre. Expanding
        // restores a scale of 1 and a translation of 0.
        val targetScale = if (toExpanded) 1f else COLLAPSED_SCALE
        val targetIconTranslationY = if (toExpanded) 0f else targetTranslationY
        animators.add(
            ObjectAnimator.ofPropertyValuesHolder(
                icon,
                PropertyValuesHolder.ofFloat(View.SCALE_X, icon.scaleX, targetScale),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, icon.scaleY, targetScale),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, icon.translationY, targetIconTranslationY)
            ).apply {
                duration = 500L
                interpolator = easeInterpolator
            }
        )
        animators.add(createAlphaAnimator(highlight, if (toExpanded) 0f else 1f, 500L, easeInterpolator))
        // Width and margin come from the layout params. If they are not margin params, the
        // fallbacks are the measured width and the expanded 4dp margin.
        val layoutParams = body.layoutParams as? ViewGroup.MarginLayoutParams
        val startWidth = layoutParams?.width ?: body.width
        val startMarginEnd = layoutParams?.marginEnd ?: expandedMarginEnd
        val targetWidth = if (toExpanded) expandedWidth else collapsedWidth
        val targetMarginEnd = if (toExpanded) expandedMarginEnd else collapsedMarginEnd
        val gradient = background
        // These start values come from the fields as they currently stand, so they match whatever
        // state was last applied.
        val startScaleFactor = scaleFactor
        val targetScaleFactor = if (toExpanded) 1f else 0.2f
        val startCornerRadius = this.cornerRadius
        val targetCornerRadius = if (toExpanded) cornerRadius else 0f
        // A single 0→1 driver. `PendantAnimatorListener` receives start/target pairs for width,
        // end margin, scale factor and corner radius, plus the body and the gradient to update.
        animators.add(
            ValueAnimator.ofFloat(0f, 1f).apply {
                duration = 500L
                interpolator = easeInterpolator
                addUpdateListener(
                    PendantAnimatorListener(
                        this@FirstRechargePendantView,
                        targetWidth,
                        startWidth,
                        targetMarginEnd,
                        startMarginEnd,
                        body,
                        gradient,
                        startScaleFactor,
                        targetScaleFactor,
                        startCornerRadius,
                        targetCornerRadius,
                        cornerRadius
                    )
                )
            }
        )
        // Text slides 12dp to the right while collapsing and back to 0 while expanding.
        listOfNotNull(titleTextView, subtitleTextView, countdownTextView).forEach { view ->
            animators.add(
                ObjectAnimator.ofFloat(view, View.TRANSLATION_X, view.translationX, if (toExpanded) 0f else textOffset).apply {
                    duration = 500L
                    interpolator = easeInterpolator
                }
            )
        }
        val set = AnimatorSet()
        set.playTogether(animators)
        set.addListener(object : AnimatorListenerAdapter() {
            // Android's `cancel` also calls `onAnimationEnd`. This flag stops a cancelled set from
            // snapping to its end style over the animation that replaced it.
            var canceled = false

            override fun onAnimationCancel(animation: Animator) {
                canceled = true
                clearPreDrawListener()
            }

            override fun onAnimationEnd(animation: Animator) {
                if (canceled) {
                    return
                }
                clearPreDrawListener()
                // Snapping to the final style settles any interpolated values and writes the
                // `cornerRadius` and `scaleFactor` fields that the next transition starts from.
                if (toExpanded) applyExpandedStyle() else applyCollapsedStyle()
            }
        })
        set.start()
        // Kept so the next transition, or a detach, can cancel it.
        animatorSet = set
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // After these references are nulled, later calls mostly reach safe calls on null and do
        // nothing.
        removeCallbacks(autoCollapseTask)
        countdownTimer?.cancel()
        countdownTimer = null
        animatorSet?.cancel()
        animatorSet = null
        clearPreDrawListener()
        callbacks = null
        product = null
        config = null
        iconView = null
        highlightView = null
        glowView = null
        bodyView = null
        closeButton = null
        bonusTextView = null
        titleTextView = null
        subtitleTextView = null
        countdownTextView = null
        background = null
    }

    /**
     * Reassigns the layout params only when the width or end margin actually changed, because
     * reassigning requests a new layout pass. It returns early when the view is null or its params
     * are not margin params.
     */
    fun applyWidthAndEndMargin(targetView: View?, width: Int, marginEnd: Int) {
        val layoutParams = targetView?.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        var changed = false
        if (layoutParams.width != width) {
            layoutParams.width = width
            changed = true
        }
        if (layoutParams.marginEnd != marginEnd) {
            layoutParams.marginEnd = marginEnd
            changed = true
        }
        if (changed) {
            targetView?.layoutParams = layoutParams
        }
    }

    /**
     * Runs its body at most once per non-null result. An existing GradientDrawable is adopted
     * after `mutate()`, so edits do not leak into other drawables that share its state. If there
     * is no body view, it returns and can succeed on a later call.
     */
    fun ensureGradientBackground() {
        val targetView = bodyView ?: return
        if (background != null) {
            return
        }
        val currentBackground = (targetView.background as? GradientDrawable)?.mutate() as? GradientDrawable
            ?: GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                intArrayOf(
                    accentStartColor,
                    ColorHelper.withAlpha(accentEndColor, 0xFF),
                )
            )
        background = currentBackground
        targetView.background = currentBackground
    }

    /**
     * Does nothing when no listener is registered. Otherwise it removes the listener only if the
     * tree observer is still alive, but always resets the related fields.
     */
    fun clearPreDrawListener() {
        val listener = preDrawListener ?: return
        if (viewTreeObserver.isAlive) {
            viewTreeObserver.removeOnPreDrawListener(listener)
        }
        preDrawListener = null
        anchorView = null
        pendantView = null
        translationOffset = 0f
    }

    interface Listener {
        fun onDismissed(product: PaywallProductInfo.ActivityOffersCoin)
        fun onProductSelected(product: PaywallProductInfo.ActivityOffersCoin)
        fun onPurchase(product: PaywallProductInfo.ActivityOffersCoin)
    }

    /**
     * Within this view, only `autoCollapse` is read.
     */
    data class Config(@JvmField val autoCollapse: Boolean, val autoCollapseDelayMs: Long = 8000L, val collapsedVisibleRatio: Float = 0.4f)

    companion object {
        const val DEFAULT_STATE = 0
        private const val COLLAPSED_SCALE = 0.6f

        fun createAlphaAnimator(
            target: View,
            targetAlpha: Float,
            duration: Long,
            interpolator: TimeInterpolator
        ): ObjectAnimator {
            // Starts from the view's current alpha, so an interrupted fade continues from its
            // visible value.
            return ObjectAnimator.ofFloat(target, View.ALPHA, target.alpha, targetAlpha).apply {
                this.duration = duration
                this.interpolator = interpolator
            }
        }

        /**
         * Returns how far the anchor's centre lies below the floating view's centre, using top
         * positions without translation. For example, floating top=0 and height=40 gives a centre
         * of 20. Anchor top=10 and height=60 gives a centre of 40. The result is 20. It returns
         * null if the anchor is absent or either view is not laid out.
         */
        fun verticalOffsetBetween(floatingView: View, anchorView: View?): Float? {
            if (anchorView == null || !floatingView.isLaidOut || !anchorView.isLaidOut) {
                return null
            }
            val floatingCenterY = floatingView.top.toFloat() + floatingView.height / 2f
            val anchorCenterY = anchorView.top.toFloat() + anchorView.height / 2f
            return anchorCenterY - floatingCenterY
        }
    }
}
