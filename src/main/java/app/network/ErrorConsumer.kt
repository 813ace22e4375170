/*
 * Adapts a Kotlin error lambda to an RxJava Consumer, passing each throwable through.
 */
package app.network

import io.reactivex.rxjava3.functions.Consumer

class ErrorConsumer(
    private val onError: (Throwable) -> Unit
) : Consumer<Throwable> {

    override fun accept(throwable: Throwable) {
        onError(throwable)
    }
}
