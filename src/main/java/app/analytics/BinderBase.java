/*
 * Base for binder stubs: a subclass overrides dispatchTransaction to read each call by its code.
 * onTransact passes system codes above LAST_CALL_TRANSACTION straight to Binder, so those built-in
 * transactions keep working.
 */
package app.analytics;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The receiving side of a binder interface: checks the caller's interface token, then hands each
 * call to dispatchTransaction; calls it does not take go to Binder.
 */
public abstract class BinderBase extends Binder implements IInterface {
    public BinderBase(String descriptor) {
        // Registers this object under the descriptor, so queryLocalInterface in the same process
        // returns it directly instead of a proxy.
        attachInterface(this, descriptor);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    /** Handles call [code]; false when this interface has no such call. */
    public boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        return false;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code > LAST_CALL_TRANSACTION) {
            return super.onTransact(code, data, reply, flags);
        }
        // Throws SecurityException when the caller wrote a different interface token, before any
        // argument is read.
        data.enforceInterface(getInterfaceDescriptor());
        return dispatchTransaction(code, data, reply, flags);
    }
}
