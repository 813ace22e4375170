/*
 * Offers static tracking, floating-button, panel, log-clearing, domain and API-key controls to
 * Java callers, but none of them has any effect and every query returns false.
 */
package com.quick.qt.analytics.monitor

object QTSdkMonitor {
    /**
     * The flag is discarded, so isTrackEnabled still returns false afterwards.
     */
    @JvmStatic
    fun setTrackEnabled(enable: Boolean) {
    }

    @JvmStatic
    fun isTrackEnabled(): Boolean {
        return false
    }

    @JvmStatic
    fun isFloatingButtonVisible(): Boolean {
        return false
    }

    @JvmStatic
    fun isFloatingButtonEventVisible(): Boolean {
        return false
    }

    @JvmStatic
    fun setFloatingButtonEventVisible(visible: Boolean) {
    }

    @JvmStatic
    fun setFloatingButtonVisible(visible: Boolean) {
    }

    @JvmStatic
    fun setFloatingDevtoolLog(enable: Boolean) {
    }

    /**
     * Returns false whatever setRemoveEventWhenClear was given.
     */
    @JvmStatic
    fun isRemoveEventWhenClear(): Boolean {
        return false
    }

    @JvmStatic
    fun setRemoveEventWhenClear(removeLog: Boolean) {
    }

    @JvmStatic
    fun isRemoveLogWhenClear(): Boolean {
        return false
    }

    @JvmStatic
    fun setRemoveLogWhenClear(removeLog: Boolean) {
    }

    /**
     * Shows nothing, and closePanel does nothing either, so the two may be called in any order.
     */
    @JvmStatic
    fun showPanel() {
    }

    @JvmStatic
    fun closePanel() {
    }

    /**
     * The domain is not stored.
     */
    @JvmStatic
    fun setCustomDomain(domain: String) {
    }

    /**
     * The keys are accepted and dropped without being stored or checked.
     */
    @JvmStatic
    fun setOpenApiAuthKey(appId:String,ak:String,sk: String){

    }
}
