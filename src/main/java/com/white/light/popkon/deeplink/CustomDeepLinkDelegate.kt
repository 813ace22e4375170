package com.white.light.popkon.deeplink

import com.airbnb.deeplinkdispatch.BaseDeepLinkDelegate

/**
 * Custom wrapper class for BaseDeepLinkDelegate
 */
class CustomDeepLinkDelegate(delegate: BaseDeepLinkDelegate) {
    
    /**
     * Access to the underlying BaseDeepLinkDelegate
     */
    val delegate: BaseDeepLinkDelegate = delegate
}
