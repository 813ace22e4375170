/*
 * Single-value callback; SessionStore.runLocked returns its get() result while holding the lock.
 */
package oblanex;

public interface ResultSupplier {
   Object get();
}
