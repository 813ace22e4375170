package strings

/** Joins three parts into one string, e.g. a cache key: join("base", "_", "Api") = "base_Api". */
object TextJoiner {
    @JvmStatic
    fun join(first: String?, separator: String?, second: String?): String = first + separator + second

    @JvmStatic
    fun concat(first: String?, separator: String?, second: String?): String = join(first, separator, second)
}
