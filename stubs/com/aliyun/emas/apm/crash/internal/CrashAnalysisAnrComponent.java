// Stand-in for Aliyun EMAS APM crash analysis's ANR component (the SDK class is not held); no
// registrar in the project provides one.
package com.aliyun.emas.apm.crash.internal;

public interface CrashAnalysisAnrComponent {
    boolean isAvailable();
}
