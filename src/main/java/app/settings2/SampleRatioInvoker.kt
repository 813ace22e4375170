/*
 * Adapts SampleRatioSupplier to a function that takes a key and ignores it.
 */
package app.settings2

internal class SampleRatioInvoker(val supplier: SampleRatioSupplier) : (String) -> String {
    override fun invoke(key: String): String {
        return supplier()
    }
}
