/*
 * Declares a final class with no declared members.
 */
package worker.runnable;

public final class EmptyHolder {
}
