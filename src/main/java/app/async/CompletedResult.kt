/*
 * Provides one shared data source that has already finished with a null result.
 */
package app.async

import com.facebook.datasource.AbstractDataSource as AsyncResult

class CompletedResult : AsyncResult<Void?>() {
    companion object {
        @JvmField
        val INSTANCE: CompletedResult = CompletedResult()

        /**
         * Runs after INSTANCE is assigned, because companion initializers run in declaration
         * order; true marks the result as the last one.
         */
        init {
            INSTANCE.setResult(null, true)
        }
    }
}
