/*
 * Binder callback through which results arrive as Bundles, split into error and success paths,
 * each with a deprecated legacy variant under its own transaction code.
 */
package app.analytics;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface ExpressIntegrityServiceCallback extends IInterface {
    void onError(Bundle bundle) throws RemoteException;

    @Deprecated
    void onErrorLegacy(Bundle bundle) throws RemoteException;

    void onSuccess(Bundle bundle) throws RemoteException;

    @Deprecated
    void onSuccessLegacy(Bundle bundle) throws RemoteException;
}
