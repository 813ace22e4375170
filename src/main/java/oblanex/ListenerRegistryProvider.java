/*
 * Each get() builds a fresh ListenerRegistry; instances are never reused.
 */
package oblanex;

import packcore.Provider2;

public final class ListenerRegistryProvider implements Provider2 {
   @Override
   public final Object get() {
      return new ListenerRegistry();
   }
}
