// Stand-in for Aliyun EMAS APM's performance product (not held): the component ApmInitTask names.
package com.aliyun.emas.apm.performance;

import androidx.annotation.NonNull;

import com.aliyun.emas.apm.BaseComponent;

public class ApmPerformanceComponent extends BaseComponent {
    @Override
    @NonNull
    public String getProductId() {
        return "performance";
    }
}
