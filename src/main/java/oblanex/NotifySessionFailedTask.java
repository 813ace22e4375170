/*
 * A remote task that tells the asset pack service a session has failed. execute puts the session
 * id into a Bundle and sends it with the client's package name and request info. The reply goes to
 * an AdEventListener bound to completionSource, which is distinct from the source passed to the
 * superclass.
 */
package oblanex;

import android.os.Bundle;
import android.os.RemoteException;

import core.AssetPackRemoteService;
import core.RemoteTask;

import com.google.android.gms.tasks.TaskCompletionSource;

public final class NotifySessionFailedTask extends RemoteTask {
    public final TaskCompletionSource completionSource;
    public final AssetPackServiceClient manager;
    public final int sessionId;

    public NotifySessionFailedTask(AssetPackServiceClient client, TaskCompletionSource source, int sessionId, TaskCompletionSource completionSource) {
        super(source);
        this.sessionId = sessionId;
        this.completionSource = completionSource;
        this.manager = client;
    }

    @Override
    public final void execute() {
        AssetPackServiceClient client = this.manager;
        try {
            AssetPackRemoteService service = client.serviceProvider.service;
            String packageName = client.packageName;
            Bundle bundle = new Bundle();
            bundle.putInt("session_id", this.sessionId);
            service.notifySessionFailed(packageName, bundle, AssetPackServiceClient.getRequestInfo(), new AdEventListener(client, this.completionSource));
        } catch (RemoteException e) {
            AssetPackServiceClient.logger.errorWithCause(e, "notifySessionFailed");
            this.completionSource.trySetException(new RuntimeException(e));
        }
    }
}
