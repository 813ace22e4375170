/*
 * Builds a spannable copy of a string whose matching substrings carry a foreground colour, for
 * search-result titles.
 */
package highlighting

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan

/** Colour of the parts of a title that match the search. */
const val HIGHLIGHT_COLOR: Int = 0xFFFF3B5C.toInt()

/**
 * The text with every occurrence of each slice (the matched parts the server names) coloured.
 */
fun String.highlight(slices: List<String>?): SpannableString {
    val spannable = SpannableString(this)
    // A null slice list or an empty slice adds no span; an empty slice would match at every index
    // and the search would never advance.
    slices?.filter { it.isNotEmpty() }?.forEach { slice ->
        var start = indexOf(slice)
        while (start >= 0) {
            spannable.setSpan(ForegroundColorSpan(HIGHLIGHT_COLOR), start, start + slice.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            // The search resumes after the match, so overlapping occurrences are not coloured
            // twice: in "aaa" the slice "aa" colours only 0..2.
            start = indexOf(slice, start + slice.length)
        }
    }
    return spannable
}
