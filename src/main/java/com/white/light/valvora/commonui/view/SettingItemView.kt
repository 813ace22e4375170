/*
 * Builds a settings row by inflating a fixed layout into itself, then reads the SettingItemView
 * styleable attributes once in init to fill private fields for the icon, title, subtitle, center
 * text, right text, tag, arrow and bottom line. Most optional parts follow one pattern: a field
 * holds the value, a refresh method shows or hides the child view from that field, and a public
 * setter stores the new value and then calls the refresh. Child views are looked up at the start
 * of init, before any refresh runs, so the lateinit fields are set by the time any setter can be
 * called. The title's size, color and font, the right drawable and the arrow tint are applied only
 * in init. The center text and its color are applied directly by init and by their own setters,
 * with no refresh method.
 */
package com.white.light.valvora.commonui.view

import com.white.light.valvora.R
import appcontext.AppContextHolder
import util.DensityUtil
import utils.ViewVisibilityUtils
import font.FontLoader
import com.white.light.valvora.R.styleable as DraweeViewStyleables

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

class SettingItemView
@JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : ConstraintLayout(context, attrs, defStyle) {

    private var leftIconRes: Int = 0
    private var titleColor: Int = 0
    // Default of 15dp in pixels. It is the fallback when the attribute at index 14 is absent, and
    // it is truncated to an int on the way through getDimensionPixelSize.
    private var titleTextSize: Float = DensityUtil.dpToPx(15)
    private var subTitle: String? = null
    private var rightText: String? = null
    private var rightDrawable: Drawable? = null
    private var textContent: String? = null
    private var rightTagText: String? = null
    private var showRightArrow: Boolean = false
    private var contentCenterText: String? = null
    private var contentCenterColor: Int = 0
    // No stored field backs this view. Only setRightTextWithIcon changes it, and init never sets
    // its visibility, so it starts as the layout defines it.
    private lateinit var mTvRightTxtWithIcon: TextView
    private var rootHPadding: Int = 0
    private var arrowTint: Int = 0
    private var titleTypefaceName: String? = null
    private var titleTypefaceRes: Int = 0
    private var showBtmLine: Boolean = false
    private lateinit var mClRoot: ConstraintLayout
    private lateinit var mIvIcon: ImageView
    private lateinit var mTvTitle: TextView
    private lateinit var mTvSubTitle: TextView
    private lateinit var mTvContentCenter: TextView
    private lateinit var mTvRightTxt: TextView
    private lateinit var mTvRightTag: TextView
    private lateinit var mIvArrow: ImageView
    private lateinit var mViewLine: View

    fun refreshBtmLine() {
        if (showBtmLine) {
            ViewVisibilityUtils.show(mViewLine)
        } else {
            ViewVisibilityUtils.hide(mViewLine)
        }
    }

    fun refreshLeftIcon() {
        // A resource id of 0 means no icon, so the view is hidden rather than given an id of 0.
        if (leftIconRes == 0) {
            ViewVisibilityUtils.hide(mIvIcon)
        } else {
            ViewVisibilityUtils.show(mIvIcon)
            mIvIcon.setImageResource(leftIconRes)
        }
    }

    fun refreshRightArrow() {
        if (showRightArrow) {
            ViewVisibilityUtils.show(mIvArrow)
        } else {
            ViewVisibilityUtils.hide(mIvArrow)
        }
    }

    fun refreshRightTag() {
        if (rightTagText.isNullOrEmpty()) {
            ViewVisibilityUtils.hide(mTvRightTag)
        } else {
            ViewVisibilityUtils.show(mTvRightTag)
            mTvRightTag.text = rightTagText
        }
    }

    fun refreshRightText() {
        if (rightText.isNullOrEmpty()) {
            ViewVisibilityUtils.hide(mTvRightTxt)
        } else {
            ViewVisibilityUtils.show(mTvRightTxt)
            mTvRightTxt.text = rightText
        }
    }

    fun refreshRootPadding() {
        // Replaces only the horizontal padding of the inner root, and top and bottom keep what the
        // layout gave them. When the attribute is absent, rootHPadding stays 0, which clears any
        // horizontal padding the layout set.
        mClRoot.setPadding(rootHPadding, mClRoot.paddingTop, rootHPadding, mClRoot.paddingBottom)
    }

    fun refreshSubTitle() {
        // This is the same test as isNullOrEmpty: a null or empty subtitle hides the view instead
        // of showing a blank line.
        if (subTitle == null || subTitle!!.length == 0) {
            ViewVisibilityUtils.hide(mTvSubTitle)
        } else {
            ViewVisibilityUtils.show(mTvSubTitle)
            mTvSubTitle.text = subTitle
        }
    }

    fun setBtmLine(z: Boolean) {
        showBtmLine = z
        refreshBtmLine()
    }

    fun setLeftIcon(i: Int) {
        leftIconRes = i
        refreshLeftIcon()
    }

    fun setRightArrow(b: Boolean) {
        showRightArrow = b
        refreshRightArrow()
    }

    fun setRightTagTextContent(rightTagText: String?) {
        this.rightTagText = rightTagText
        refreshRightTag()
    }

    fun setRightTextContent(text: String?) {
        rightText = text
        refreshRightText()
    }

    // Visibility follows the argument on every call. An empty or null text hides the view, and the
    // text is not kept in any field.
    fun setRightTextWithIcon(text: String?) {
        if (text.isNullOrEmpty()) {
            ViewVisibilityUtils.hide(mTvRightTxtWithIcon)
        } else {
            ViewVisibilityUtils.show(mTvRightTxtWithIcon)
            mTvRightTxtWithIcon.text = text
        }
    }

    fun setRootHPadding(i: Int) {
        rootHPadding = i
        refreshRootPadding()
    }

    // Unlike the other text setters, this one takes a non-null String. An empty string still hides
    // the subtitle through refreshSubTitle.
    fun setSubTextContent(content: String) {
        subTitle = content
        refreshSubTitle()
    }

    // A null argument is stored, but the title keeps the text it already shows.
    fun setTextContent(str: String?) {
        textContent = str
        if (str != null) {
            mTvTitle.text = str
        }
    }

    fun setTextContentCenter(str: String?) {
        contentCenterText = str
        if (contentCenterText != null) {
            mTvContentCenter.text = contentCenterText
        }
    }

    fun setTextContentCenterColor(color: Int) {
        contentCenterColor = color
        mTvContentCenter.setTextColor(contentCenterColor)
    }

    init {
        // With attachToRoot set to true, the inflated layout becomes a child of this view, so the
        // findViewById calls below search inside it.
        LayoutInflater.from(context).inflate(R.layout.layout_setting_item_main, this, true)
        mClRoot = findViewById(R.id.root_layout)
        mIvIcon = findViewById(R.id.setting_item_left_icon)
        mTvTitle = findViewById(R.id.setting_item_main_title)
        mTvSubTitle = findViewById(R.id.setting_item_sub_title)
        mTvContentCenter = findViewById(R.id.setting_item_content_center_text)
        mTvRightTxt = findViewById(R.id.setting_item_right_text)
        mTvRightTxtWithIcon = findViewById(R.id.setting_item_right_text_with_arrow)
        mTvRightTag = findViewById(R.id.setting_item_right_tag)
        mIvArrow = findViewById(R.id.setting_item_right_arrow)
        mViewLine = findViewById(R.id.setting_item_btm_line)
        val obtainStyledAttributes =
            getContext().obtainStyledAttributes(attrs, DraweeViewStyleables.SettingItemView)
        // recycle sits in finally, so the TypedArray is released even if a read throws. Any fields
        // not read by then keep their declared defaults.
        try {
            rootHPadding =
                obtainStyledAttributes.getDimensionPixelSize(4, 0)
            leftIconRes = obtainStyledAttributes.getResourceId(3, 0)
            textContent = obtainStyledAttributes.getString(6)
            titleTextSize = obtainStyledAttributes.getDimensionPixelSize(
                14,
                titleTextSize.toInt()
            )
                .toFloat()
            // Falls back to text_primary resolved through the application context rather than this
            // view's context.
            titleColor = obtainStyledAttributes.getColor(
                9,
                AppContextHolder.application.getColor(R.color.text_primary)
            )
            contentCenterText =
                obtainStyledAttributes.getString(7)
            contentCenterColor = obtainStyledAttributes.getColor(
                8,
                AppContextHolder.application.getColor(R.color.text_primary)
            )
            // Index 10 holds either a font resource or a font family name
            titleTypefaceRes = obtainStyledAttributes.getResourceId(10, 0)
            titleTypefaceName = obtainStyledAttributes.getString(10)
            subTitle = obtainStyledAttributes.getString(5)
            rightText = obtainStyledAttributes.getString(11)
            rightDrawable = obtainStyledAttributes.getDrawable(12)
            rightTagText = obtainStyledAttributes.getString(15)
            showRightArrow =
                obtainStyledAttributes.getBoolean(1, false)
            // A default of 0 also means "no tint", and init checks for it before tinting the
            // arrow.
            arrowTint = obtainStyledAttributes.getColor(0, 0)
            showBtmLine = obtainStyledAttributes.getBoolean(2, false)
        } catch (e: Exception) {
        } finally {
            obtainStyledAttributes.recycle()
        }
        // The refreshes run only after all attributes are read, so each child starts in the state
        // the XML asked for.
        refreshRootPadding()
        refreshLeftIcon()
        if (textContent != null) {
            mTvTitle.text = textContent!!
        }
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, which matches the pixel size read from the
        // attributes.
        mTvTitle.setTextSize(0, titleTextSize)
        mTvTitle.setTextColor(titleColor)
        // A font resource takes priority over a family name. The name goes to Typeface.create only
        // when no resource id was found.
        if (this.titleTypefaceRes != 0) {
            val font = FontLoader.load(context, this.titleTypefaceRes)
            mTvTitle.typeface = font
        } else if (!titleTypefaceName.isNullOrEmpty()) {
            mTvTitle.typeface = Typeface.create(this.titleTypefaceName, Typeface.NORMAL)
        }
        refreshSubTitle()
        if (contentCenterText != null) {
            mTvContentCenter.text = contentCenterText!!
        }
        mTvContentCenter.setTextColor(contentCenterColor)
        refreshRightText()
        // The drawable goes on the end side of the right text, even when that text is hidden
        // because no right text was given.
        if (rightDrawable != null) {
            mTvRightTxt.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, rightDrawable, null)
        }
        refreshRightTag()
        refreshRightArrow()
        if (arrowTint != 0) {
            mIvArrow.imageTintList = ColorStateList.valueOf(arrowTint)
        }
        refreshBtmLine()
    }
}
