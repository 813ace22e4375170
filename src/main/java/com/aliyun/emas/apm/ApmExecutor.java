/*
 * Marker executor type that adds nothing to java.util.concurrent.Executor.
 */
package com.aliyun.emas.apm;

import java.util.concurrent.Executor;

public interface ApmExecutor extends Executor {
}
