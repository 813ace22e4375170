/*
 * Declares no members, and its private constructor prevents any instantiation.
 */
package com.aliyun.emas.apm.crash.ndk;

public final class NdkResourceIds {
    private NdkResourceIds() {
    }
}
