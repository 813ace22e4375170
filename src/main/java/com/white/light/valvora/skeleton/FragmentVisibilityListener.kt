/*
 * Callbacks for a fragment becoming visible and becoming invisible.
 */
package com.white.light.valvora.skeleton

/**
 * Fragment 可见性变化回调接口。
 */
interface FragmentVisibilityListener {
    fun onFragmentVisible()
    fun onFragmentInvisible()
}
