package com.aliyun.emas.apm.inject;

import androidx.annotation.NonNull;

import com.google.firebase.annotations.DeferredApi;
import com.google.firebase.inject.Provider;

/**
 * A dependency that may become available later.
 *
 * @param <T> the dependency type
 */
public interface Deferred<T> {

    /**
     * The handler receives a Provider for the dependency once it is available; the timing of that
     * call depends on the implementation.
     */
    void whenAvailable(@NonNull DeferredHandler<T> handler);

    interface DeferredHandler<T> {

        @DeferredApi
        void handle(Provider<T> provider);

    }

}
