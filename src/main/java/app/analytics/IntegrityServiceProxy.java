/*
 * Client proxy for IntegrityService, writing the interface token, a presence marker, the Bundle
 * and the callback binder into a new Parcel for each call.
 */
package app.analytics;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class IntegrityServiceProxy extends BinderProxy implements IntegrityService {
    @Override
    public final void requestIntegrityToken(Bundle bundle, IntegrityServiceCallback integrityServiceCallback) throws RemoteException {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(this.descriptor);
        int version = ParcelHelper.version;
        parcel.writeInt(1);
        bundle.writeToParcel(parcel, 0);
        parcel.writeStrongBinder((IBinder) integrityServiceCallback);
        // Code 2 is the token request and warmUp below uses code 3; both must match the codes the
        // receiving side dispatches.
        transact(2, parcel);
    }

    @Override
    public final void warmUp(Bundle bundle, StatusCallback statusCallback) throws RemoteException {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(this.descriptor);
        int version = ParcelHelper.version;
        parcel.writeInt(1);
        // A null bundle throws NullPointerException here, so callers must pass one.
        bundle.writeToParcel(parcel, 0);
        parcel.writeStrongBinder((IBinder) statusCallback);
        transact(3, parcel);
    }

    public IntegrityServiceProxy(IBinder binder, String descriptor) {
        super(binder, descriptor);
    }
}
