/*
 * Provider whose get delegates to ExecutorsRegistrar.createLightweightExecutor and returns its
 * result.
 */
package com.aliyun.emas.apm.concurrent;

import com.google.firebase.inject.Provider;

public final class LightweightExecutorProvider implements Provider {

    @Override
    public final Object get() {
        return ExecutorsRegistrar.createLightweightExecutor();
    }
}
