/*
 * A plain record of the environment; playStoreVersion and gmsVersion only rename playStore and
 * gms.
 */
package app.billing

/** The environment the billing check ran in: install source, signing hash, store versions. */
data class PackManager(
    val packageName: String,
    val installSource: String,
    val appSigSha256: String?,
    val playStore: LabeledValue?,
    val gms: LabeledValue?,
    val sdkInt: Int,
) {
    val playStoreVersion: LabeledValue? get() = playStore
    val gmsVersion: LabeledValue? get() = gms
}
