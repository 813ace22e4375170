/*
 * Presents a layout chosen by the caller as a centered dialog inside a transparent, full-screen
 * activity. The intent supplies the layout resource under "layout_res" and, under "cancelable"
 * (default true), whether tapping outside closes it. A missing layout finishes the activity at
 * once. The inflated view is handed to initContentView after setContentView, and finish closes the
 * screen without an exit animation.
 */
package com.white.light.valvora.push.impl.ui

import activityclick.FinishClickListener
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import com.white.light.valvora.skeleton.BasicActivity
import listeners.EmptyClickListener

class PermissionDialogActivity : BasicActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Window features must be requested before setContentView, which is called further down.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        val window: Window? = getWindow()
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent)
            val layoutParams = window.attributes
            // The window fills the screen with a 30% dim behind it; the visible box is only the
            // centered content.
            layoutParams.dimAmount = 0.3f
            layoutParams.flags = layoutParams.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            window.attributes = layoutParams
        }

        // 获取外部传递的参数
        val layoutRes = intent.getIntExtra("layout_res", 0)
        val dismissable = intent.getBooleanExtra("cancelable", true)

        // getIntExtra returns the default 0 when the extra is absent, and 0 is treated as no
        // layout.
        if (layoutRes == 0) {
            finish()
            return
        }

        // 创建自定义布局
        val rootView = FrameLayout(this).apply {
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            setBackgroundColor(android.graphics.Color.TRANSPARENT)

            // The transparent root covers the whole screen, so a tap anywhere outside the content
            // reaches this listener and finishes the activity.
            if (dismissable) {
                setOnClickListener(FinishClickListener(this@PermissionDialogActivity, 2))
            }
        }

        val contentView = layoutInflater.inflate(layoutRes, null).apply {
            // Making the content clickable keeps taps inside it from falling through to the root's
            // finish listener.
            setOnClickListener(EmptyClickListener())

            // 设置内容布局位置和大小
            val contentParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER
            }

            this.layoutParams = contentParams
        }
        rootView.addView(contentView)

        setContentView(rootView)

        // 初始化内容视图
        initContentView(contentView)
    }

    /**
     * Called once with the inflated content after it is attached; does nothing here.
     */
    fun initContentView(contentView: View) {
    }

    override fun finish() {
        super.finish()
        // Passing 0 as the exit animation means none, so the screen disappears at once.
        overridePendingTransition(0, DEFAULT_ANIM)
    }

    companion object {
        const val DEFAULT_ANIM = 0
    }
}
