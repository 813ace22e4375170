package app.settings2

/**
 * Extract the raw string value.
 *
 * Returns an empty string when the key is absent.
 */
internal class SampleRatioSupplier : () -> String {
    /**
     * Also empty while Remote Config has not been initialized.
     */
    override fun invoke(): String =
        if (SettingsManager.hasKey("perf_sample_ratio")) {
            SettingsManager.remoteConfig.getString("perf_sample_ratio")
        } else {
            ""
        }
}
