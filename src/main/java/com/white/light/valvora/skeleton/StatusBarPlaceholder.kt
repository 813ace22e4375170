/*
 * Status-bar placeholder layout that inflates its own content and sizes itself to the status bar.
 * When its context resolves to an activity that is not finishing, it sets its minimum height to
 * AppContextHolder.statusBarHeight() and hides the title text and back image. Otherwise the
 * inflated layout keeps its default height and visible children.
 */
package com.white.light.valvora.skeleton

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.white.light.valvora.R
import appcontext.AppContextHolder
import utils.ViewVisibilityUtils

/**
 * 占位状态栏需要填充 id -> statusBarLayout
 */
class StatusBarPlaceholder @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    init {
        // Inflating with this as root attaches the layout and returns this, so view is the
        // placeholder itself.
        val view = LayoutInflater.from(getContext())
            .inflate(R.layout.layout_status_bar_placeholder, this)
        val statusBarTextView = view.findViewById<TextView>(R.id.statusBarTextView)
        val backBtnImg = view.findViewById<ImageView>(R.id.backBtnImg)
        if (ViewVisibilityUtils.findActivity(getContext()) != null) {
            val activity =
                ViewVisibilityUtils.findActivity(getContext())
            if (activity == null || !activity.isFinishing()) {
                view.minimumHeight = AppContextHolder.statusBarHeight()
                // INVISIBLE rather than GONE, so both children still keep their layout space.
                statusBarTextView.visibility = INVISIBLE
                backBtnImg.visibility = INVISIBLE
            }
        }
    }

    companion object {
        const val TAG: String = "statusBarLayout"
    }
}
