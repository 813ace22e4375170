/*
 * Mutable holder for a single pending flag, false until set.
 */
package oblanex;

public final class StateFlag {
   public boolean pending;
}
