/*
 * Receiving side of IntegrityServiceCallback: only transaction code 2 is handled, reading one
 * Bundle and passing it to the subclass's onResult.
 */
package app.analytics;

import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IntegrityServiceCallbackStub extends BinderBase implements IntegrityServiceCallback {
    public IntegrityServiceCallbackStub() {
        super("com.google.android.play.core.integrity.protocol.IIntegrityServiceCallback");
    }

    @Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Any other code returns false without reading the parcel.
        if (code != 2) {
            return false;
        }
        Bundle bundle = (Bundle) ParcelHelper.readParcelable(data);
        ParcelHelper.enforceNoDataAvail(data);
        onResult(bundle);
        return true;
    }
}
