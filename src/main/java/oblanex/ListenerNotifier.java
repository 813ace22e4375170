/*
 * Delivers one PackStatesUpdate to every listener in a ListenerRegistry, holding the registry's
 * monitor for the whole delivery.
 */
package oblanex;

import listeners.StateListener;

import java.util.HashSet;
import java.util.Iterator;

public final class ListenerNotifier implements Runnable {
   public final ListenerRegistry registry;
   public final PackStatesUpdate state;

   public ListenerNotifier(ListenerRegistry registry, PackStatesUpdate state) {
      this.registry = registry;
      this.state = state;
   }

   @Override
   public final void run() {
      ListenerRegistry registry = this.registry;
      PackStatesUpdate state = this.state;
      synchronized(registry) {
         // Iterating a copy means a listener that unregisters during its callback (the monitor is
         // reentrant) cannot break the loop.
         Iterator iterator = (new HashSet(registry.listeners)).iterator();

         while(iterator.hasNext()) {
            StateListener listener = (StateListener)iterator.next();
            listener.onStateUpdate(state);
         }

      }
   }
}
