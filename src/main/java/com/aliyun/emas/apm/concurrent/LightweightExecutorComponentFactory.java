/*
 * Component factory that passes the runtime container to ExecutorsRegistrar and returns the
 * lightweight executor resolved from it.
 */
package com.aliyun.emas.apm.concurrent;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

public final class LightweightExecutorComponentFactory implements ComponentFactory {
    @Override
    public final Object create(ComponentContainer runtime) {
        return ExecutorsRegistrar.getLightweightExecutor(runtime);
    }
}
