/*
 * Stateless helpers. The nonce from createSign must be the same one passed to signQuery, or the
 * hash will not match the request.
 */
package security

import java.security.MessageDigest
import java.util.UUID

/**
 * Signs a request's query: a fresh nonce per request (createSign), and the SHA-256 of the
 * timestamp, the query and that nonce (signQuery), sent as the request's sign header, so the same
 * report cannot be replayed with other values.
 */
object ApiUrlSigner {
    /**
     * A random UUID without hyphens, 32 hex characters.
     */
    fun createSign(): String = UUID.randomUUID().toString().replace("-", "")

    fun signQuery(timestamp: Long, query: String, nonce: String): String {
        // The query is appended right after the timestamp with no separator, so it must bring its
        // own leading &. For example, timestamp 100, query &a=1 and nonce n hash the text
        // timestamp=100&a=1&nonce=n.
        val digest = MessageDigest.getInstance("SHA-256").digest("timestamp=$timestamp$query&nonce=$nonce".toByteArray())
        // Each byte becomes two lowercase hex digits, 64 characters in all; a negative byte such
        // as -1 formats as ff.
        return digest.joinToString("") { "%02x".format(it) }
    }
}
