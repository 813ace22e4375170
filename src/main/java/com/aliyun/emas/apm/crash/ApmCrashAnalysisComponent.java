/*
 * Marks the crash-analysis product with the fixed id crashAnalysis; the registrar looks for this
 * class among the configured components.
 */
package com.aliyun.emas.apm.crash;

import androidx.annotation.NonNull;

import com.aliyun.emas.apm.BaseComponent;

public class ApmCrashAnalysisComponent extends BaseComponent {
    @Override
    @NonNull
    public String getProductId() {
        return "crashAnalysis";
    }
}
