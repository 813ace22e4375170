/*
 * A remote task that sends a keepAlive call, with the client's package name and request info,
 * through the client's sessionProvider service. The reply goes to a KeepAliveCallback bound to
 * completionSource.
 */
package oblanex;

import android.os.RemoteException;

import core.RemoteTask;

import com.google.android.gms.tasks.TaskCompletionSource;

public final class KeepAliveTask extends RemoteTask {
    public final TaskCompletionSource completionSource;
    public final AssetPackServiceClient manager;

    public KeepAliveTask(AssetPackServiceClient client, TaskCompletionSource source, TaskCompletionSource completionSource) {
        super(source);
        this.completionSource = completionSource;
        this.manager = client;
    }

    @Override
    public final void execute() {
        AssetPackServiceClient client = this.manager;
        try {
            client.sessionProvider.service.keepAlive(client.packageName, AssetPackServiceClient.getRequestInfo(), new KeepAliveCallback(client, this.completionSource));
        } catch (RemoteException e) {
            AssetPackServiceClient.logger.errorWithCause(e, "keepAlive");
            this.completionSource.trySetException(new RuntimeException(e));
        }
    }
}
