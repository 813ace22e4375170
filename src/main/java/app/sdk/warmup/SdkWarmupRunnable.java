/*
 * A Runnable whose run only calls the static d_2.d().
 */
package app.sdk.warmup;

import com.mbridge.msdk.config.component.common.util.d_2;

public final class SdkWarmupRunnable implements Runnable {
      @Override
      public final void run() { d_2.d(); }
}
