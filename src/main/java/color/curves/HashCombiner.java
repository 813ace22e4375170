/*
 * Unrelated static helpers for folding a long into a running hash, cutting characters from both
 * ends of a string, and appending a URL from UMLogUtils.makeUrl.
 */
package color.curves;

import com.quick.qt.commonsdk.debug.UMLogUtils;

public final class HashCombiner {
    public static int combineHash(int i, int i2, long j2) {
        return (Long.hashCode(j2) + i) * i2;
    }

    public static String trimSuffix(int i, int i2, String str) {
        // For example, trimSuffix(1, 2, "abcde") takes substring(2, 4) and gives "cd".
        return str.substring(i2, str.length() - i);
    }

    public static String appendUrl(StringBuilder sb, String str) {
        sb.append(UMLogUtils.makeUrl(str));
        return sb.toString();
    }
}
