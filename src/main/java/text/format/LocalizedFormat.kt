/*
 * Formats in the given locale using only the first argCount arguments.
 */
package text.format

import java.util.Locale

internal object LocalizedFormat {
    /**
     * copyOf pads with nulls when argCount exceeds args.size.
     */
    fun format(args: Array<Any?>, argCount: Int, locale: Locale, format: String, description: String): String =
        String.format(locale, format, *args.copyOf(argCount))
}
