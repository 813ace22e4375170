/*
 * Picks a short display symbol for an ISO 4217 currency code by combining a fixed table with the
 * JDK's locale-specific symbol. getCurrencySymbol cleans the locale symbol with cleanSymbol, ranks
 * both candidates with symbolPriority and keeps the lowest rank. It caches the answer per code and
 * locale in a shared concurrent map, so repeat calls skip the work.
 */
package app.payment

import java.util.Currency
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

object CurrencySymbols {

    /** ISO 4217 -> 常见符号/简写的静态映射（覆盖大多数常用币种） */
    val currencySymbols: Map<String, String> = mapOf(
        "USD" to "$", "HKD" to "$", "AUD" to "$", "CAD" to "$", "SGD" to "$",
        "ARS" to "$", "MXN" to "$", "CLP" to "$",
        "SEK" to "kr", "NOK" to "kr", "DKK" to "kr",
        "BRL" to "R$", "CHF" to "₣", "EUR" to "€", "GBP" to "£", "JPY" to "¥", "CNY" to "¥", "KRW" to "₩",
        "INR" to "₹", "RUB" to "₽", "TRY" to "₺", "IDR" to "Rp", "VND" to "₫", "THB" to "฿",
        "PHP" to "₱", "ILS" to "₪", "NGN" to "₦", "UAH" to "₴", "ZAR" to "R", "MYR" to "RM",
        "PLN" to "zł", "HUF" to "Ft", "CZK" to "Kč", "QAR" to "\ufdfc", "AED" to "\u062f.\u0625"
    )

    /** 缓存字符串到符号的映射，避免重复计算 */
    val symbolCache: ConcurrentHashMap<String, String> = ConcurrentHashMap()


    /**
     * The symbol to show before a price in [currencyCode]: the table's and the locale's symbol,
     * whichever ranks first by symbolPriority; [fallbackCode] when neither is known.
     */
    fun getCurrencySymbol(currencyCode: String, fallbackCode: String, locale: Locale): String =
        symbolCache.getOrPut("$currencyCode|$locale") {
            // Currency.getInstance throws for an unknown code, and runCatching turns that into
            // null, leaving only the table entry or the fallback.
            val fromLocale = runCatching { cleanSymbol(currencyCode, Currency.getInstance(currencyCode).getSymbol(locale)) }.getOrNull()
            // minByOrNull keeps the first of equal ranks, so the table entry wins ties; with
            // neither candidate present the fallback code is returned.
            listOfNotNull(currencySymbols[currencyCode], fromLocale).minByOrNull { symbolPriority(it) } ?: fallbackCode
        }

    fun cleanSymbol(code: String, raw: String?): String? {
        val symbol = raw?.trim().orEmpty()

        // 如果 symbol 为空、与 ISO 码相同，或是通配符 ¤，返回 null
        if (symbol.isBlank() || symbol.equals(code, ignoreCase = true) || symbol == "¤") {
            return null
        }

        // 是否含英文字母
        val hasLatin = symbol.any { ch -> ch in 'A'..'Z' || ch in 'a'..'z' }

        // 处理含字母前缀/后缀但含有货币符号的情况
        val candidate = symbol.firstOrNull { ch ->
            Character.getType(ch) == Character.CURRENCY_SYMBOL.toInt()
        }
        // Example: "US$" has Latin letters and the currency sign '$', so it is reduced to "$"; a
        // letters-only symbol such as "kr" has no currency-sign character and is returned
        // unchanged.
        if (hasLatin && candidate != null) {
            // 去除英文字母和空白字符
            val cleaned = symbol.filterNot { ch ->
                ch in 'A'..'Z' || ch in 'a'..'z' || ch.isWhitespace()
            }.trim()
            if (cleaned.isNotBlank()) return cleaned
        }

        return symbol
    }

    // 符号分级：单字符为 0，不含字母且不超过 3 个字符为 1，其余不含字母为 2，含字母为 3
    fun symbolPriority(symbol: String): Int {
        val hasAlphabet = symbol.any { ch -> ch.isLetter() }

        // Length is checked before letters, so a one-letter symbol such as "R" still ranks 0.
        if (symbol.length == 1) {
            return 0
        }

        if (!hasAlphabet) {
            if (symbol.length <= 3) {
                return 1
            }
            return 2
        }

        return 3
    }


}
