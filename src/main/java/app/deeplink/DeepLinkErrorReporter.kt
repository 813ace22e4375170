package app.deeplink

import analytics.AnalyticsTracker as Analytics

/**
 * Reports deep link errors together with the failing URI and the error message.
 */
object DeepLinkErrorReporter {
    
    /**
     * A null error message is tracked as a null value, not dropped.
     */
    fun reportError(uri: String, error: Exception) {
        Analytics.track(
            "deep_link_uri" to uri,
            "error_message" to error.message,
            "timestamp" to System.currentTimeMillis()
        )
    }
}
