package com.white.light.valvora.image

import android.view.View

/**
 * Callback given a view and an integer alpha; the Boolean result is left to each implementation.
 */
interface OnSetAlphaListener {
    /**
     * @param view View
     * @param alpha Alpha value
     */
    fun onSetAlpha(view: View, alpha: Int): Boolean
}
