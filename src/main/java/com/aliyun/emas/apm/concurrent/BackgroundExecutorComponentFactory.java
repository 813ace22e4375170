/*
 * Component factory that passes the runtime container to ExecutorsRegistrar and returns the
 * background executor resolved from it.
 */
package com.aliyun.emas.apm.concurrent;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

public final class BackgroundExecutorComponentFactory implements ComponentFactory {
    @Override
    public final Object create(ComponentContainer runtime) {
        return ExecutorsRegistrar.getBackgroundExecutor(runtime);
    }
}
