/*
 * TaskBase job that passes the known pack states, converted to a Bundle, to the asset pack
 * service's syncPacks call, with a RetryLoadTask holding taskSource as the callback.
 */
package oblanex;

import android.os.RemoteException;

import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashMap;

import playcore.TaskBase;

public final class SyncPacksTask extends TaskBase {
    public final TaskCompletionSource taskSource;
    public final HashMap packStateMap;
    public final AssetPackClient manager;

    /**
     * source goes to TaskBase; taskSource is completed through the callback or failed below.
     */
    public SyncPacksTask(AssetPackClient manager, TaskCompletionSource source, HashMap packStateMap, TaskCompletionSource taskSource) {
        super(source);
        this.packStateMap = packStateMap;
        this.taskSource = taskSource;
        this.manager = manager;
    }

    @Override
    public final void execute() {
        TaskCompletionSource taskSource = this.taskSource;
        AssetPackClient manager = this.manager;

        try {
            // Unlike the cancel and notify tasks, syncPacks takes no
            // AssetPackClient.defaultCallback() argument.
            manager.serviceHolder.service.syncPacks(manager.packageName, AssetPackClient.toBundle(this.packStateMap), new RetryLoadTask(manager, taskSource));
        } catch (RemoteException e) {
            AssetPackClient.LOG.logError(e, "syncPacks");
            // A failed call fails the task so callers are not left waiting.
            taskSource.trySetException(new RuntimeException(e));
        }

    }
}
