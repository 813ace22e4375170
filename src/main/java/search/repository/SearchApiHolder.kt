/*
 * Holds one lazily created SearchApi shared by both collectors.
 */
package search.repository

object SearchApiHolder {
    val service: Lazy<SearchApi> = lazy { CachedServiceProvider()() as SearchApi }
}
