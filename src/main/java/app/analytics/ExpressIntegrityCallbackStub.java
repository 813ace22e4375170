/*
 * Receives express integrity callback transactions and maps each code to one of four callback
 * methods that subclasses implement, each receiving one Bundle read from the data parcel.
 */
package app.analytics;

import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class ExpressIntegrityCallbackStub extends BinderBase implements ExpressIntegrityServiceCallback {
    public ExpressIntegrityCallbackStub() {
        super("com.google.android.play.core.integrity.protocol.IExpressIntegrityServiceCallback");
    }

    @Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        Bundle bundle;
        // Codes 2, 3, 4 and 5 go to onError, onSuccess, onErrorLegacy and onSuccessLegacy; each
        // branch reads one parcelable, runs enforceNoDataAvail on the parcel, then calls the
        // callback.
        if (code == 2) {
            bundle = (Bundle) ParcelHelper.readParcelable(data);
            ParcelHelper.enforceNoDataAvail(data);
            onError(bundle);
        } else if (code == 3) {
            bundle = (Bundle) ParcelHelper.readParcelable(data);
            ParcelHelper.enforceNoDataAvail(data);
            onSuccess(bundle);
        } else if (code == 4) {
            bundle = (Bundle) ParcelHelper.readParcelable(data);
            ParcelHelper.enforceNoDataAvail(data);
            onErrorLegacy(bundle);
        } else if (code != 5) {
            // Unknown codes return false without reading anything; the reply parcel is not written
            // for any code.
            return false;
        } else {
            bundle = (Bundle) ParcelHelper.readParcelable(data);
            ParcelHelper.enforceNoDataAvail(data);
            onSuccessLegacy(bundle);
        }
        return true;
    }
}
