/*
 * Holds a sign-symmetric transfer curve, plus helpers that join five strings and log an error
 * under tag str2 with the throwable appended to str.
 */
package color.curves;

import android.util.Log;

public final class StringFormatter implements PlayerRenderingStartListener {
    public static String concat(String str, String str2, String str3, String str4, String str5) {
        return new StringBuilder(str).append(str2).append(str3).append(str4).append(str5).toString();
    }

    @Override // color.curves.PlayerRenderingStartListener
    public double transfer(double d) {
        double pow;
        // The curve works on the magnitude and copySign restores the sign, so -0.02 maps to -(0.02
        // * 0.0774) ≈ -0.00155.
        double d2 = d < 0.0d ? -d : d;
        if (d2 >= 0.04045d) {
            pow = Math.pow((d2 * 0.9478672985781991d) + 0.05213270142180095d, 2.4d);
        } else {
            pow = d2 * 0.07739938080495357d;
        }
        return Math.copySign(pow, d);
    }

    public static void logError(String str, String str2, Throwable th) {
        Log.e(str2, new StringBuilder(str).append(th).toString());
    }
}
