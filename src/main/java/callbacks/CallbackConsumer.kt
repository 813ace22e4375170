/*
 * Usable as a function that takes nullable input; neither null data nor any other kind ever
 * reaches callback.
 */
package callbacks

/**
 * A result callback by kind. Kind 1 (the landing request's result): the attribution data goes to
 * [callback] when the backend gave some; a success without data calls nothing.
 */
class CallbackConsumer<T : Any>(private val callback: (T) -> Unit, private val kind: Int) : (T?) -> Unit {
    override fun invoke(data: T?) {
        if (kind == 1 && data != null) callback(data)
    }
}
