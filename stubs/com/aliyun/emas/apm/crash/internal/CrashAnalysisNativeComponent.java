// Stand-in for Aliyun EMAS APM crash analysis's native component (the SDK class is not held):
// whether native crash capture runs in this process.
package com.aliyun.emas.apm.crash.internal;

public interface CrashAnalysisNativeComponent {
    boolean isAvailable();
}
