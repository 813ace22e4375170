/*
 * Runs Mintegral SDK initialization with the given option map and context. A new
 * MintegralMediationAdapter.a, built from the same context and the Google mediation completion
 * callback, is passed as the third init argument.
 */
package app.ads.mintegral;

import android.content.Context;

import com.google.ads.mediation.mintegral.MintegralMediationAdapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.mbridge.msdk.MBridgeSDK;

import java.util.Map;

public final class SdkInitRunnable implements Runnable {
    public final Map<String, String> initOptions;
    public final Context context;
    public final InitializationCompleteCallback completionCallback;

    public SdkInitRunnable(MintegralMediationAdapter adapter, Map<String, String> map, Context context, InitializationCompleteCallback initializationCompleteCallback) {
        this.initOptions = map;
        this.context = context;
        this.completionCallback = initializationCompleteCallback;
    }

    @Override
    public final void run() {
        // The SDK object is read from the static field when run executes, not when the runnable is
        // built.
        MBridgeSDK mBridgeSDK = MintegralMediationAdapter.d;
        Context context = this.context;
        mBridgeSDK.init(this.initOptions, context, new MintegralMediationAdapter.a(context, this.completionCallback));
    }
}
