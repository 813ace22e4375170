/*
 * Builds strings: a long between a prefix and suffix, or a map and a trailing char added to a
 * given builder.
 */
package util.text;

import java.util.Map;

public final class StringUtils {
    public static String joinWithLong(long value, String prefix, String suffix) {
        StringBuilder builder = new StringBuilder(prefix);
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }

    /**
     * The caller's builder keeps the appended text, and its whole contents are returned.
     */
    public static String appendMapAndChar(StringBuilder builder, Map map, char suffix) {
        builder.append(map);
        builder.append(suffix);
        return builder.toString();
    }
}
