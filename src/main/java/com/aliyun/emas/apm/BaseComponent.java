/*
 * Abstract base for component classes passed to ApmOptions.Builder.addComponent; each subclass
 * supplies a non-null product id.
 */
package com.aliyun.emas.apm;

import androidx.annotation.NonNull;

public abstract class BaseComponent {
    public BaseComponent() {
    }

    @NonNull
    public abstract String getProductId();
}
