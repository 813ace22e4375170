/*
 * Answers asset pack queries and keeps listeners in step with pack state. Each listener change
 * goes to two places: the ListenerRegistry set that ListenerNotifier reads, and the
 * StateCoordinator behind stateStore, which is refreshed after each change. Adding a listener, or
 * allowing downloads, when the coordinator has no current state queues a PackRequestRunner to
 * fetch pack infos. getPackLocation answers for one fixed pack name, checking PackStorage first
 * and then the app's installed modules.
 */
package oblanex;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.BaseBundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Executor;

import client.PackStateListener;
import packcore.ExtraSplitsSupplier;
import packcore.Logger;
import packcore.PackageInfoHelper;
import packcore.Provider;
import packcore.SplitHolder;
import packcore.StateCoordinator;

public final class AssetPackManager implements PackManager {

   public static final Logger LOG = new Logger("AssetPackManager");
   public final PackStorage storage;
   public final Provider serviceProvider;
   public final ListenerRegistry registry;
   public final PackStateStore stateStore;
   public final PackageInfoHelper packageInfoHelper;
   public final Provider executorProvider;
   /**
    * Becomes true once the first getPackLocation call has queued a CleanupTask, so later calls
    * skip that step.
    */
   public boolean initialized;

   public AssetPackManager(PackStorage storage, Provider serviceProvider, PackStateStore stateStore, ListenerRegistry registry, PackageInfoHelper packageInfoHelper, Provider executorProvider) {
      new Handler(Looper.getMainLooper());
      this.storage = storage;
      this.serviceProvider = serviceProvider;
      this.stateStore = stateStore;
      this.registry = registry;
      this.packageInfoHelper = packageInfoHelper;
      this.executorProvider = executorProvider;
   }

   @Override
   public final void unregisterListener(PackStateListener listener) {
      // The listener is removed from both holders, and each holder's lock is held only while its
      // own set changes.
      ListenerRegistry registry = this.registry;
      synchronized(registry) {
         ListenerRegistry.LOG.debug("unregisterListener");
         registry.listeners.remove(listener);
      }

      StateCoordinator coordinator = this.stateStore;
      synchronized(coordinator) {
         coordinator.logger.debug("unregisterListener");
         coordinator.listeners.remove(listener);
         coordinator.refresh();
      }
   }

   @Override
   @Nullable
    public final PackLocation getPackLocation() {
        // On the first call only, CleanupTask kind 0 goes to the executor, so stale versions and
        // old _tmp entries are pruned in the background while this lookup continues.
        if (!this.initialized) {
            ((Executor) this.executorProvider.get()).execute(new CleanupTask(this, 0));
            this.initialized = true;
        }

        PackStorage storage = this.storage;
        String packName = "bundled_video_pack";
        // If findPack returns null or throws, control breaks out to the module check. If findPack
        // finds the pack, resolvePack's result is returned, and an IOException from resolvePack
        // gives null without any module check.
        inStorage: {
            try {
                if (storage.findPack(packName) == null) {
                    break inStorage;
                }
            } catch (IOException e) {
                break inStorage;
            }
            try {
                return storage.resolvePack(packName);
            } catch (IOException e) {
                return null;
            }
        }

        // Not in storage: check whether the pack is installed as a module of the app.
        PackageInfoHelper helper = this.packageInfoHelper;
        Logger helperLog = PackageInfoHelper.LOG;
        PackageInfo packageInfo;
        try {
            // Flag 128 is PackageManager.GET_META_DATA, so metaData is filled in. A missing
            // package leaves packageInfo null and the module set empty.
            packageInfo = helper.context.getPackageManager().getPackageInfo(helper.packageName, 128);
        } catch (PackageManager.NameNotFoundException e) {
            helperLog.warn("App is not found in PackageManager");
            packageInfo = null;
        }
        HashSet<String> installedModules;
        if (packageInfo != null && packageInfo.applicationInfo != null) {
            installedModules = new HashSet<>();
            BaseBundle metaData = packageInfo.applicationInfo.metaData;
            HashSet<String> splits = new HashSet<>();
            if (metaData != null) {
                String fusedModules = metaData.getString("com.android.dynamic.apk.fused.modules");
                if (fusedModules != null && !fusedModules.isEmpty()) {
                    // Limit -1 keeps empty trailing pieces, which are dropped along with base:
                    // "base,bundled_video_pack," gives {base, bundled_video_pack, ""}, leaving
                    // only bundled_video_pack.
                    Collections.addAll(splits, fusedModules.split(",", -1));
                    splits.remove("");
                    splits.remove("base");
                } else {
                    helperLog.info("App has no fused modules.");
                }
            }
            String[] splitNames = packageInfo.splitNames;
            if (splitNames != null) {
                helperLog.info("Adding splits from package manager: %s", Arrays.toString(splitNames));
                Collections.addAll(splits, splitNames);
            } else {
                helperLog.info("No splits are found or app cannot be found in package manager.");
            }
            ExtraSplitsSupplier extraSplits = (ExtraSplitsSupplier) SplitHolder.current.get();
            if (extraSplits != null) {
                splits.addAll(extraSplits.getSplitNames());
            }
            for (String split : splits) {
                // Config splits are skipped: "config.arm64_v8a" starts with config. and
                // "bundled_video_pack.config.xxhdpi" contains .config., so neither counts as a
                // module.
                if (!split.startsWith("config.") && !split.contains(".config.")) {
                    installedModules.add(split);
                }
            }
        } else {
            installedModules = new HashSet<>();
        }

        // An installed module gives AVAILABLE rather than a storage location; otherwise the result
        // is null.
        if (installedModules.contains(packName)) {
            return RequestStatus.AVAILABLE;
        }
        return null;
    }

   @Override
   public final Task<PackStates> requestPackStates(List<String> packNames) {
      PackService service = (PackService)this.serviceProvider.get();
      // The resolver lets the service adjust each reported status against this manager's storage.
      FileBackedStatusResolver resolver = new FileBackedStatusResolver(this);
      PackStorage storage = this.storage;
      return service.fetchPackStates(packNames, resolver, storage.getPackNames());
   }

   @Override
   public final synchronized void registerListener(PackStateListener listener) {
      ListenerRegistry registry = this.registry;
      synchronized(registry) {
         ListenerRegistry.LOG.debug("registerListener");
         registry.listeners.add(listener);
      }

      // hasState is read before the listener is added, so the fetch decision reflects the
      // coordinator's state on entry.
      boolean hasState;
      StateCoordinator coordinator = this.stateStore;
      synchronized(coordinator) {
         hasState = coordinator.current != null;
      }

      synchronized(coordinator) {
         coordinator.logger.debug("registerListener");
         coordinator.listeners.add(listener);
         coordinator.refresh();
      }

      // There was no state yet, so a PackRequestRunner is queued to fetch pack infos for the names
      // in storage.
      if (!hasState) {
         ((Executor) this.executorProvider.get()).execute(new PackRequestRunner(this));
      }

   }

    /**
     * Stores the flag in the coordinator and refreshes it. A fetch is queued only when downloads
     * are turned on while the coordinator has no state, so turning them off never starts one.
     */
    public final void setAllowDownloads(boolean downloads) {
      StateCoordinator coordinator = this.stateStore;
      boolean hasState;
      synchronized(coordinator) {
         hasState = coordinator.current != null;
      }

      synchronized(coordinator) {
         coordinator.allowDownloads = downloads;
         coordinator.refresh();
      }

      if (downloads && !hasState) {
         ((Executor) this.executorProvider.get()).execute(new PackRequestRunner(this));
      }

   }
}
