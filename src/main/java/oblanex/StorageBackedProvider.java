/*
 * Each get() resolves PackStorage from the wrapped provider and wraps it in a new StorageRef, so
 * no ref is cached.
 */
package oblanex;

import packcore.Provider;
import packcore.Provider2;

public final class StorageBackedProvider implements Provider2 {
   public final Provider provider;

   public StorageBackedProvider(Provider provider) {
      this.provider = provider;
   }

   @Override
   public final Object get() {
      PackStorage storage = (PackStorage)this.provider.get();
      return new StorageRef(storage);
   }
}
