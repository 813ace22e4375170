package errors

/** A failure that retrying cannot mend; the attribution request gives it up at once. */
class NonRetryableException(message: String? = null, cause: Throwable? = null) : RuntimeException(message, cause)
