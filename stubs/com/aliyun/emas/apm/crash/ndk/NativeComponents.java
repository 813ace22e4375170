// Stand-in for Aliyun EMAS APM's NDK crash part, NativeComponents (the SDK class is not held):
// native crash capture needs the SDK's libcrash-analysis.so, which is not held, so the component
// it makes reports itself unavailable.
package com.aliyun.emas.apm.crash.ndk;

import android.content.Context;

import com.aliyun.emas.apm.crash.internal.CrashAnalysisNativeComponent;

public final class NativeComponents implements CrashAnalysisNativeComponent {
    private NativeComponents() {
    }

    public static CrashAnalysisNativeComponent create(Context context, boolean installHandler) {
        return new NativeComponents();
    }

    @Override
    public boolean isAvailable() {
        return false;
    }
}
