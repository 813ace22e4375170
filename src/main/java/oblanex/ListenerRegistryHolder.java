/*
 * Static access point to one shared ListenerRegistryProvider instance.
 */
package oblanex;

public final class ListenerRegistryHolder {
   public static final ListenerRegistryProvider provider = new ListenerRegistryProvider();
}
