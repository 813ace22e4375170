/*
 * Holds page display settings: title, nav bar visibility, back-swipe lock and theme.
 */
package com.white.light.valvora.webview

data class SetViewConfig(
    val title: String,
    val hideNavBar: Boolean,
    /**
     * 是否禁止侧滑返回
     */
    val disableBackGesture: Boolean,

    val theme: String
)
