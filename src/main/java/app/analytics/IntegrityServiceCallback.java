/*
 * Binder callback that delivers a single result Bundle through onResult.
 */
package app.analytics;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface IntegrityServiceCallback extends IInterface {
    void onResult(Bundle bundle) throws RemoteException;
}
