/*
 * TaskBase job that tells the asset pack service a chunk has been transferred. The chunk is
 * identified by session id, module name, slice id and chunk number, all sent in one Bundle, and a
 * Result callback then settles taskSource.
 */
package oblanex;

import android.os.Bundle;
import android.os.RemoteException;

import com.google.android.gms.tasks.TaskCompletionSource;

import playcore.AssetPackService;
import playcore.TaskBase;

public final class NotifyChunkTransferredTask extends TaskBase {
    public final String moduleName;
    public final int chunkNumber;
    public final AssetPackClient manager;
    public final String sliceId;
    public final int sessionId;
    public final TaskCompletionSource taskSource;

    /**
     * source goes to TaskBase; taskSource is the one the callback completes or the catch block
     * fails.
     */
    public NotifyChunkTransferredTask(AssetPackClient manager, TaskCompletionSource source, int sessionId, String moduleName, String sliceId, int chunkNumber, TaskCompletionSource taskSource) {
        super(source);
        this.sessionId = sessionId;
        this.moduleName = moduleName;
        this.sliceId = sliceId;
        this.chunkNumber = chunkNumber;
        this.taskSource = taskSource;
        this.manager = manager;
    }

    @Override
    public final void execute() {
        AssetPackClient manager = this.manager;

        try {
            AssetPackService service = manager.serviceHolder.service;
            // The first argument of the remote call is the client's packageName, not a pack or
            // module name.
            String packName = manager.packageName;
            int sessionId = this.sessionId;
            String moduleName = this.moduleName;
            String sliceId = this.sliceId;
            int chunkNumber = this.chunkNumber;
            // The four identifiers are sent together under the keys session_id, module_name,
            // slice_id and chunk_number.
            Bundle bundle = new Bundle();
            bundle.putInt("session_id", sessionId);
            bundle.putString("module_name", moduleName);
            bundle.putString("slice_id", sliceId);
            bundle.putInt("chunk_number", chunkNumber);
            // A RemoteException fails taskSource.
            service.notifyChunkTransferred(packName, bundle, AssetPackClient.defaultCallback(), new Result(manager, this.taskSource));
        } catch (RemoteException e) {
            AssetPackClient.LOG.logError(e, "notifyChunkTransferred");
            // trySetException leaves an already completed task unchanged instead of throwing.
            this.taskSource.trySetException(new RuntimeException(e));
        }

    }
}
