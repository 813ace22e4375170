/*
 * An immutable one-element set; callers check a link's host against it by membership, and the
 * match is exact and case-sensitive.
 */
package clipboard

/**
 * The hosts of the app's https links (app links): a link to one of them opens the app through
 * DeepLinkActivity, which hands it to launch attribution (and to TikTok login, whose sign-in
 * returns to such a link). The manifest declares the same hosts for DeepLinkActivity.
 */
object AttributionHelper {
    val appLinkHosts: Set<String> = setOf("link.valvora.example")
}
