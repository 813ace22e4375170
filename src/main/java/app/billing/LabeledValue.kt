/*
 * Holds an optional label with a Long value.
 */
package app.billing

data class LabeledValue(
    val label: String?,
    val value: Long,
) {
    /**
     * A null label prints as ?, so LabeledValue(null, 5) gives ?(5).
     */
    override fun toString(): String = "${label ?: "?"}($value)"
}
