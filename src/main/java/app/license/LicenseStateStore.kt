package app.license

/**
 * Whether the open-source licence screen is up: 2 while it is open, 1 after it closed, 0 before
 * it was ever opened.
 */
object LicenseStateStore {
    @Volatile
    private var current: Int = 0

    val state: Int
        get() = current

    @JvmStatic
    fun setState(value: Int) {
        current = value
    }
}
