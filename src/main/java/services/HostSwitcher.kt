package services

/**
 * Switches web pages to the test host: envValue is sent to the page as header x-env-fe when the
 * test host is on.
 */
interface HostSwitcher {
    fun envValue(): String?

    fun isTestHostEnabled(): Boolean
}
