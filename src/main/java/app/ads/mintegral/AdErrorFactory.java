/*
 * Builds Google Mobile Ads AdError objects whose code and message come from the caller; the two
 * methods differ only in the fixed domain string.
 */
package app.ads.mintegral;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;

public final class AdErrorFactory {
  @NonNull
  public static AdError mintegralError(int code, @NonNull String message) {
    return new AdError(code, message, "com.google.ads.mediation.mintegral");
  }

  @NonNull
  public static AdError mbridgeError(int code, @NonNull String message) {
    return new AdError(code, message, "com.mbridge.msdk");
  }
}
