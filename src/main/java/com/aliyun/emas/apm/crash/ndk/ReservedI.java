/*
 * Declares an empty final class with no fields or methods.
 */
package com.aliyun.emas.apm.crash.ndk;

public final class ReservedI {
}
