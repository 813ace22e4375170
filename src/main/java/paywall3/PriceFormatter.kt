/*
 * Formats an amount in micro-units as a price string with two decimals, using the symbols of the
 * default locale.
 */
package paywall3

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

object PriceFormatter {
    fun formatAmountMicros(amountMicros: Long): String {
        val locale = Locale.getDefault()
        // Example: 1235000 micros becomes 1.235, rounds HALF_UP to 1.24, and prints as "1.24" or
        // "1,24" depending on the locale's decimal separator.
        return BigDecimal.valueOf(amountMicros).movePointLeft(6)
            .setScale(2, RoundingMode.HALF_UP)
            .let { value ->
                val df = DecimalFormat("0.00", DecimalFormatSymbols.getInstance(locale)).apply {
                    roundingMode = RoundingMode.HALF_UP
                }
                df.format(value)
            }
    }
}
