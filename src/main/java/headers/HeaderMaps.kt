/*
 * Fixed header sets per client kind: payments ask for JSON like the default API, and storage
 * accepts any content type.
 */
package headers

/**
 * The headers each client sends (ApiClients: the app's API, payments, storage); the token refresh
 * call sends the default ones too.
 */
object HeaderMaps {
    val defaultHeaders: Map<String, String> = mapOf("Accept" to "application/json")
    val paymentHeaders: Map<String, String> = mapOf("Accept" to "application/json")
    val storageHeaders: Map<String, String> = mapOf("Accept" to "*/*")
}
