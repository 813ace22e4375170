/*
 * TaskBase job that asks the bound asset pack service to cancel downloads for a list of pack
 * names, then settles taskSource with the outcome.
 */
package oblanex;

import android.os.RemoteException;

import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.List;

import playcore.TaskBase;

public final class CancelDownloadsTask extends TaskBase {
    public final TaskCompletionSource taskSource;
    public final List packNames;
    public final AssetPackClient manager;

    /**
     * source is handed to TaskBase, while taskSource is the one completed by the callback or
     * failed here.
     */
    public CancelDownloadsTask(AssetPackClient manager, TaskCompletionSource source, List packNames, TaskCompletionSource taskSource) {
        super(source);
        this.packNames = packNames;
        this.taskSource = taskSource;
        this.manager = manager;
    }

    @Override
    public final void execute() {
        AssetPackClient manager = this.manager;
        List<String> packNames = this.packNames;
        // The remote call takes an ArrayList, so the list is converted first.
        ArrayList packList = AssetPackClient.toArrayList(packNames);

        try {
            // On success, the result reaches taskSource through CancelDownloadsCallback.
            manager.serviceHolder.service.cancelDownloads(manager.packageName, packList, AssetPackClient.defaultCallback(), new CancelDownloadsCallback(manager, taskSource));
        } catch (RemoteException e) {
            AssetPackClient.LOG.logError(e, "cancelDownloads(%s)", packNames);
            // trySetException does not throw if the task is already complete; the RemoteException
            // is wrapped in a RuntimeException.
            taskSource.trySetException(new RuntimeException(e));
        }
    }
}
