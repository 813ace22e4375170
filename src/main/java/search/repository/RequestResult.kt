/*
 * Carries one request's status, items, message, query echo and paging cursor.
 */
package search.repository

data class RequestResult<T>(
    val status: RequestStatus,
    val data: List<T>?,
    val message: String?,
    val requestOnly: String? = "",
    val cursor: String? = "",
    val hasNext: Boolean = false
)
