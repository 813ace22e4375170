/*
 * TaskBase job that reports a completed module for a session to the asset pack service and settles
 * taskSource through a JsonParsers callback.
 */
package oblanex;

import android.os.Bundle;
import android.os.RemoteException;

import com.google.android.gms.tasks.TaskCompletionSource;

import playcore.AssetPackService;
import playcore.TaskBase;

public final class NotifyModuleCompletedTask extends TaskBase {
    public final String moduleName;
    public final TaskCompletionSource taskSource;
    public final AssetPackClient manager;
    public final int sessionId;
    /**
     * chunkNumber is not put in the request bundle; it only reaches the JsonParsers callback.
     */
    public final int chunkNumber;

    public NotifyModuleCompletedTask(AssetPackClient manager, TaskCompletionSource source, int sessionId, String moduleName, TaskCompletionSource taskSource, int chunkNumber) {
        super(source);
        this.sessionId = sessionId;
        this.moduleName = moduleName;
        this.taskSource = taskSource;
        this.chunkNumber = chunkNumber;
        this.manager = manager;
    }

    @Override
    public final void execute() {
        AssetPackClient manager = this.manager;

        try {
            AssetPackService service = manager.serviceHolder.service;
            String packName = manager.packageName;
            int sessionId = this.sessionId;
            String moduleName = this.moduleName;
            // Only session_id and module_name are sent here, with no slice id or chunk number.
            Bundle bundle = new Bundle();
            bundle.putInt("session_id", sessionId);
            bundle.putString("module_name", moduleName);
            // The callback completes taskSource; a RemoteException fails it.
            service.notifyModuleCompleted(packName, bundle, AssetPackClient.defaultCallback(), new JsonParsers(manager, this.taskSource, this.sessionId, this.moduleName, this.chunkNumber));
        } catch (RemoteException e) {
            AssetPackClient.LOG.logError(e, "notifyModuleCompleted");
            // The failure is logged first, then taskSource fails with the RemoteException wrapped
            // in a RuntimeException.
            this.taskSource.trySetException(new RuntimeException(e));
        }

    }
}
