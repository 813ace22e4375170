/*
 * Inflates a title bar layout into itself and fills an optional left title, center title and right
 * icon from XML attributes. Each update method shows its view when a value is set and hides it
 * otherwise. The public setters replace one value and rerun the matching update, so changes made
 * at runtime follow the same show/hide rule as values from XML. The child views are bound in init
 * before the attributes are read, so the updates that run at the end of init can already reach
 * them.
 */
package com.white.light.popkon.commonui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.white.light.popkon.R
import utils.ViewVisibilityUtils
import app.widgets.ClickActionListener
import app.widgets.RightClickListener

class TitleBarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    companion object {
        /**
         * Zero marks "no right icon"; Android never assigns resource id 0, so getResourceId
         * returns this default when the attribute is absent.
         */
        private const val DEFAULT_VALUE = 0

        /** Read by the back button's ClickActionListener (kind 0). */
        @JvmField
        val initMarker = 0
    }

    private lateinit var mIvBack: ImageView
    private lateinit var mTvTitleLeft: TextView
    private lateinit var mTvTitleCenter: TextView
    private lateinit var mIvRight: ImageView

    private var titleLeft: String? = null

    private var titleCenter: String? = null

    private var rightIcon = DEFAULT_VALUE

    init {
        // With attachToRoot true, inflate returns this view itself, and the children are looked up
        // through it.
        val view = LayoutInflater.from(context).inflate(R.layout.view_title_bar_layout, this, true)
        mIvBack = view.findViewById(R.id.iv_back)
        mTvTitleLeft = view.findViewById(R.id.tv_title_left)
        mTvTitleCenter = view.findViewById(R.id.tv_title_center)
        mIvRight = view.findViewById(R.id.iv_right)

        mIvBack.setOnClickListener(ClickActionListener(this, 0))
        mIvRight.setOnClickListener(RightClickListener(this, 0))

        // When attrs is null every lookup returns its fallback: both titles stay null and the icon
        // stays DEFAULT_VALUE, so all three optional views start hidden.
        val ta = context.obtainStyledAttributes(attrs, R.styleable.TitleBarView)
        try {
            // Positions in the TypedArray follow the TitleBarView styleable: index 2 fills the
            // left title, 1 the center title and 0 the icon.
            this.titleLeft = ta.getString(2)
            this.titleCenter = ta.getString(1)
            this.rightIcon = ta.getResourceId(0, DEFAULT_VALUE)
        } catch (exception: Exception) {
        } finally {
            // Recycling in finally returns the TypedArray to its pool even when a read throws.
            ta.recycle()
        }
        updateTitleLeft()
        updateTitleCenter()
        updateRightIcon()
    }

    private fun updateRightIcon() {
        // For example, setRightIcon(0) hides the icon again rather than clearing its image.
        if (rightIcon == DEFAULT_VALUE) {
            ViewVisibilityUtils.hide(mIvRight)
        } else {
            ViewVisibilityUtils.show(mIvRight)
            mIvRight.setImageResource(rightIcon)
        }
    }

    private fun updateTitleCenter() {
        // Only null hides the view: an empty string still shows an empty, visible text view.
        if (titleCenter != null) {
            ViewVisibilityUtils.show(mTvTitleCenter)
            mTvTitleCenter.text = titleCenter
        } else {
            ViewVisibilityUtils.hide(mTvTitleCenter)
        }
    }

    private fun updateTitleLeft() {
        if (titleLeft != null) {
            ViewVisibilityUtils.show(mTvTitleLeft)
            mTvTitleLeft.text = titleLeft
        } else {
            ViewVisibilityUtils.hide(mTvTitleLeft)
        }
    }

    fun setRightIcon(rightIcon: Int) {
        this.rightIcon = rightIcon
        updateRightIcon()
    }

    /**
     * The parameter is non-null, so this setter can show or change the center title but cannot
     * hide it; only a missing XML attribute hides it.
     */
    fun setTitleCenter(titleCenter: String) {
        this.titleCenter = titleCenter
        updateTitleCenter()
    }

    fun setTitleLeft(titleLeft: String) {
        this.titleLeft = titleLeft
        updateTitleLeft()
    }
}
