/*
 * String helpers that append pieces to a caller's StringBuilder, then either return the joined
 * text or pass it to Logger3 with a tag, level and enable flag.
 */
package app.bridge;

import app.log.Logger3;

public final class LogUtil {
    public static String appendAll(String str, String str2, String str3, StringBuilder sb) {
        sb.append(str);
        sb.append(str2);
        sb.append(str3);
        return sb.toString();
    }

    public static void appendAndLog(StringBuilder builder, String suffix, String tag, boolean logEnabled, int level) {
        builder.append(suffix);
        Logger3.log(tag, level, builder.toString(), logEnabled);
    }
}
