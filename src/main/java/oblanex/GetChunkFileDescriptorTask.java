/*
 * A remote task that asks the asset pack service for the file descriptor of one chunk of a slice
 * within a session. When run, execute packs the session id, module name, slice id and chunk number
 * into a Bundle. It sends that Bundle with the client's package name and request info, and the
 * reply goes to a RetryRunnable tied to completionSource.
 */
package oblanex;

import android.os.Bundle;
import android.os.RemoteException;

import core.AssetPackRemoteService;
import core.RemoteTask;

import com.google.android.gms.tasks.TaskCompletionSource;

public final class GetChunkFileDescriptorTask extends RemoteTask {
    public final String moduleName;
    public final String sliceId;
    public final TaskCompletionSource completionSource;
    public final AssetPackServiceClient manager;
    public final int sessionId;
    public final int chunkNumber;

    public GetChunkFileDescriptorTask(AssetPackServiceClient client, TaskCompletionSource source, int sessionId, String moduleName, String sliceId, int chunkNumber, TaskCompletionSource completionSource) {
        // The source given to the superclass is kept apart from completionSource, and only
        // completionSource receives this call's result or failure.
        super(source);
        this.sessionId = sessionId;
        this.moduleName = moduleName;
        this.sliceId = sliceId;
        this.chunkNumber = chunkNumber;
        this.completionSource = completionSource;
        this.manager = client;
    }

    @Override
    public final void execute() {
        TaskCompletionSource completionSource = this.completionSource;
        int chunkNumber = this.chunkNumber;
        String sliceId = this.sliceId;
        String moduleName = this.moduleName;
        int sessionId = this.sessionId;
        AssetPackServiceClient client = this.manager;
        try {
            AssetPackRemoteService service = client.serviceProvider.service;
            String packageName = client.packageName;
            Bundle bundle = new Bundle();
            bundle.putInt("session_id", sessionId);
            bundle.putString("module_name", moduleName);
            bundle.putString("slice_id", sliceId);
            bundle.putInt("chunk_number", chunkNumber);
            service.getChunkFileDescriptor(packageName, bundle, AssetPackServiceClient.getRequestInfo(), new RetryRunnable(client, completionSource));
        } catch (RemoteException e) {
            AssetPackServiceClient.logger.error("getChunkFileDescriptor(%s, %s, %d, session=%d)", moduleName, sliceId, chunkNumber, sessionId);
            completionSource.trySetException(new RuntimeException(e));
        }
    }
}
