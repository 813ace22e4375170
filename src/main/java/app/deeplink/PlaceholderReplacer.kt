/*
 * Regex replacement callback: URL-encodes the variable named by each match's group 1, encoding a
 * missing or null variable as empty.
 */
package app.deeplink

import java.net.URLEncoder
import kotlin.text.MatchResult

internal class PlaceholderReplacer(
    private val variables: Map<String, Any?>
) : (MatchResult) -> CharSequence {
    
    override fun invoke(match: MatchResult): CharSequence {
        val paramName = match.groupValues[1]
        val value = variables[paramName]?.toString() ?: ""
        return URLEncoder.encode(value, "UTF-8")
    }
}
