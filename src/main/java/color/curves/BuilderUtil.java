/*
 * Holds an identity transfer curve that returns its input unchanged, plus a helper that appends
 * three strings to a builder in the given order.
 */
package color.curves;

public final class BuilderUtil implements PlayerRenderingStartListener {
    public static void appendAll(String str, String str2, String str3, StringBuilder sb) {
        sb.append(str);
        sb.append(str2);
        sb.append(str3);
    }

    @Override // color.curves.PlayerRenderingStartListener
    public double transfer(double d) {
        return d;
    }
}
