/*
 * Gives a non-MVP activity a fixed creation order: visibility utilities, the framework onCreate,
 * the layout, then initViews and initData.
 */
package com.white.light.valvora.skeleton

import utils.ViewVisibilityUtils
import android.os.Bundle

/**
 * Minimal base activity without MVP.
 */
abstract class BaseActivity : BasicActivity() {

    /**
     * Final, so subclasses can hook creation only through the three abstract methods, called in
     * this order.
     */
    final override fun onCreate(savedInstanceState: Bundle?) {
        ViewVisibilityUtils.applyTo(this)
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        initViews()
        initData()
    }

    abstract fun getLayoutId(): Int
    abstract fun initViews()
    abstract fun initData()
}
