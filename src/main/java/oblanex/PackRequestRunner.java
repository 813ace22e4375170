/*
 * Asks the service for pack infos covering every pack name in storage. The success and failure
 * listeners are attached on executors from the manager's executorProvider, and success results go
 * to a PackSuccessListener over the same storage.
 */
package oblanex;

import com.google.android.gms.tasks.Task;

import packcore.Provider;

import java.util.concurrent.Executor;

public final class PackRequestRunner implements Runnable {
   public final AssetPackManager packManager;

   public PackRequestRunner(AssetPackManager packManager) {
      this.packManager = packManager;
   }

   @Override
   public final void run() {
      AssetPackManager manager = this.packManager;
      PackService service = (PackService)manager.serviceProvider.get();
      PackStorage storage = manager.storage;
      Task task = service.fetchPackInfos(storage.getPackNames());
      Provider executorProvider = manager.executorProvider;
      // The provider is queried once per listener, so each listener gets whatever Executor it
      // returns at that moment.
      task.addOnSuccessListener((Executor)executorProvider.get(), new PackSuccessListener(storage)).addOnFailureListener((Executor)executorProvider.get(), new PackFailureListener());
   }
}
