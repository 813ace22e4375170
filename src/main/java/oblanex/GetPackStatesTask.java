/*
 * TaskBase job that requests the states of the given packs from the asset pack service and sends
 * the caller's known states along as a Bundle. GetPackStatesCallback receives the answer and
 * completes taskSource.
 */
package oblanex;

import android.os.RemoteException;

import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import playcore.TaskBase;

public final class GetPackStatesTask extends TaskBase {
    public final TaskCompletionSource taskSource;
    public final AssetPackClient manager;
    public final List packNames;
    public final HashMap packStates;
    /**
     * Holds the FileBackedStatusResolver passed as statusResolver; execute hands it to
     * GetPackStatesCallback.
     */
    public final FileBackedStatusResolver callback;

    public GetPackStatesTask(AssetPackClient manager, TaskCompletionSource source, List packNames, HashMap packStates, TaskCompletionSource taskSource, FileBackedStatusResolver statusResolver) {
        super(source);
        this.packNames = packNames;
        this.packStates = packStates;
        this.taskSource = taskSource;
        this.callback = statusResolver;
        this.manager = manager;
    }

    @Override
    public final void execute() {
        TaskCompletionSource taskSource = this.taskSource;
        AssetPackClient manager = this.manager;
        List<String> packNames = this.packNames;
        ArrayList packList = AssetPackClient.toArrayList(packNames);

        try {
            // Along with taskSource and the resolver, the callback receives the client's
            // listenerHolder and stateHolder.
            manager.serviceHolder.service.getPackStates(manager.packageName, packList, AssetPackClient.toBundle(this.packStates), new GetPackStatesCallback(manager, taskSource, manager.listenerHolder, manager.stateHolder, this.callback));
        } catch (RemoteException e) {
            AssetPackClient.LOG.logError(e, "getPackStates(%s)", packNames);
            // A failed binder call fails taskSource, with the RemoteException wrapped in a
            // RuntimeException.
            taskSource.trySetException(new RuntimeException(e));
        }

    }
}
