// Stand-in for Aliyun EMAS APM's remote log product (not held): the component ApmInitTask names.
package com.aliyun.emas.apm.remote.log;

import androidx.annotation.NonNull;

import com.aliyun.emas.apm.BaseComponent;

public class ApmRemoteLogComponent extends BaseComponent {
    @Override
    @NonNull
    public String getProductId() {
        return "remoteLog";
    }
}
