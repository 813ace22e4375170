/*
 * Builds colon-separated keys from two or three parts; for example, "a", "b" and "c" give "a:b:c".
 */
package app.keys;

import strings.TextJoiner;

public final class KeyJoiner {
    public static String joinWithColon(String baseKey, String suffix) {
        return TextJoiner.join(baseKey, ":", suffix);
    }

    public static String joinThreeWithColon(String first, String second, String third) {
        return first + ":" + second + ":" + third;
    }
}
