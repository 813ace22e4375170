/*
 * Holder that cannot be instantiated: it has a private constructor and no members.
 */
package com.aliyun.emas.apm;

public final class ApmResources {
    private ApmResources() {
    }
}
