/*
 * Binder interface with a token request answered through IntegrityServiceCallback and a warm-up
 * call answered through StatusCallback.
 */
package app.analytics;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface IntegrityService extends IInterface {
    void requestIntegrityToken(Bundle bundle, IntegrityServiceCallback integrityServiceCallback) throws RemoteException;

    void warmUp(Bundle bundle, StatusCallback statusCallback) throws RemoteException;
}
