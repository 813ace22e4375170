package app.payment

/** Joins a message prefix and the server's reason code. */
object MessageFormatter {
    fun format(prefix: String, reason: String?): String = prefix + reason
}
