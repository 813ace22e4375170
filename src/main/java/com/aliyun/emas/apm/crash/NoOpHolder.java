/*
 * Final class declaring no members at all, holding neither state nor behavior.
 */
package com.aliyun.emas.apm.crash;

public final class NoOpHolder {

}
