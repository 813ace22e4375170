/*
 * Declares an Executor subtype that adds no methods of its own.
 */
package task.executor;

import java.util.concurrent.Executor;

public interface TaskExecutor extends Executor {
}
