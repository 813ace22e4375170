/*
 * Binder interface with three calls, each sending a request Bundle plus a callback binder;
 * attestIntegrity and prepareIntegrityToken answer through ExpressIntegrityServiceCallback,
 * requestIntegrityToken through StatusCallback.
 */
package app.analytics;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface ExpressIntegrityService extends IInterface {
    void attestIntegrity(Bundle bundle, ExpressIntegrityServiceCallback callback) throws RemoteException;

    void prepareIntegrityToken(Bundle bundle, ExpressIntegrityServiceCallback callback) throws RemoteException;

    void requestIntegrityToken(Bundle bundle, StatusCallback statusCallback) throws RemoteException;
}
