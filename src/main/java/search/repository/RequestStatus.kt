/*
 * The stages of a search request: LOADING, then SUCCESS or ERROR.
 */
package search.repository

/** Stage of a search request as the collectors report it. */
enum class RequestStatus {
    LOADING,
    SUCCESS,
    ERROR,
}
