/*
 * Fills a list with placeholder cards whose shimmer image slides across each card while the card
 * is on screen. Each holder starts its looping animation on bind and on attach, and cancels it on
 * detach and recycle, so off-screen cards do not animate. The first time a shimmer actually
 * starts, a single report records the milliseconds since app start.
 */
package com.white.light.valvora.discover.ui

import app.report.ReportUtil

import android.animation.ObjectAnimator
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.white.light.valvora.discover.R

import app.launch.AppStartTimer
import startup.StartupFlags

class FeedSkeletonAdapter() : RecyclerView.Adapter<FeedSkeletonAdapter.SkeletonVH>() {

    /**
     * The placeholder count is fixed at six cards.
     */
    override fun getItemCount(): Int = 6

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SkeletonVH {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.discover_item_skeleton, parent, false)
        return SkeletonVH(v)
    }

    override fun onBindViewHolder(holder: SkeletonVH, position: Int) {
        holder.startShimmer()
    }

    override fun onViewAttachedToWindow(holder: SkeletonVH) {
        super.onViewAttachedToWindow(holder)
        holder.startShimmer()
    }

    override fun onViewDetachedFromWindow(holder: SkeletonVH) {
        super.onViewDetachedFromWindow(holder)
        holder.stopShimmer()
    }

    override fun onViewRecycled(holder: SkeletonVH) {
        super.onViewRecycled(holder)
        holder.stopShimmer()
    }

    class SkeletonVH(itemView: View): RecyclerView.ViewHolder(itemView) {
        private val ivShimmer: ImageView = itemView.findViewById(R.id.iv_shimmer)
        private var animator: android.animation.ObjectAnimator? = null

        fun startShimmer() {
            ivShimmer.visibility = View.VISIBLE
            // Posting waits for layout so widths are known; if either width is still 0, this call
            // does nothing and the shimmer waits for the next bind or attach.
            ivShimmer.post {
                val parentWidth = itemView.width
                val imageWidth = ivShimmer.width
                if (parentWidth == 0 || imageWidth == 0) return@post

                // Travel runs from fully left of the card to its right edge; for example, a 100px
                // image in a 300px card moves from -100 to 300 in one second.
                val startX = -imageWidth.toFloat()
                val endX = parentWidth.toFloat()

                // Both bind and attach call this method, so cancelling first keeps two animators
                // from driving the same view.
                animator?.cancel()
                animator = ObjectAnimator.ofFloat(ivShimmer, "translationX", startX, endX).apply {
                    duration = 1000L
                    repeatCount = ObjectAnimator.INFINITE
                    interpolator = LinearInterpolator()
                }.also {
                    it.start()
                }

                // A shared flag makes the report fire only while the flag is still unset, across
                // all holders.
                if (!StartupFlags.skeletonShown) {
                    StartupFlags.skeletonShown = true
                    ReportUtil.report(
                        "skeleton_show", mapOf(
                            "duration" to (SystemClock.uptimeMillis() - AppStartTimer.getAppStartUptime())
                        )
                    )
                }
            }
        }

        /**
         * Stopping leaves translationX and visibility as they were.
         */
        fun stopShimmer() {
            animator?.cancel()
            animator = null
        }
    }
}
