package textutil

/** Joins two strings with a separator between them (keys such as "<baseUrl>_<class name>"). */
object TextJoiner {
    @JvmStatic
    fun join(first: String?, separator: String, second: String?): String = first + separator + second
}
