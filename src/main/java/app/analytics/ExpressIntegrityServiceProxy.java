/*
 * Turns each ExpressIntegrityService call into a binder transaction: a fresh Parcel gets the
 * interface token, the request Bundle and the callback binder, then goes to transact with a
 * per-method code.
 */
package app.analytics;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class ExpressIntegrityServiceProxy extends BinderProxy implements ExpressIntegrityService {
    @Override
    public final void prepareIntegrityToken(Bundle bundle, ExpressIntegrityServiceCallback callback) throws RemoteException {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(this.descriptor);
        int version = ParcelHelper.version;
        // The 1 marks the following Bundle as present, per the AIDL layout for a non-null
        // parcelable; a null bundle throws NullPointerException on the next line.
        parcel.writeInt(1);
        bundle.writeToParcel(parcel, 0);
        // The callback is cast to IBinder, so it must also implement IBinder or a
        // ClassCastException is thrown.
        parcel.writeStrongBinder((IBinder) callback);
        // Code 2 here, 6 for requestIntegrityToken and 3 for attestIntegrity; the receiving side
        // must dispatch the same numbers.
        transact(2, parcel);
    }

    @Override
    public final void requestIntegrityToken(Bundle bundle, StatusCallback statusCallback) throws RemoteException {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(this.descriptor);
        int version = ParcelHelper.version;
        parcel.writeInt(1);
        bundle.writeToParcel(parcel, 0);
        parcel.writeStrongBinder((IBinder) statusCallback);
        transact(6, parcel);
    }

    @Override
    public final void attestIntegrity(Bundle bundle, ExpressIntegrityServiceCallback callback) throws RemoteException {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(this.descriptor);
        int version = ParcelHelper.version;
        parcel.writeInt(1);
        bundle.writeToParcel(parcel, 0);
        parcel.writeStrongBinder((IBinder) callback);
        transact(3, parcel);
    }

    public ExpressIntegrityServiceProxy(IBinder binder, String descriptor) {
        super(binder, descriptor);
    }
}
