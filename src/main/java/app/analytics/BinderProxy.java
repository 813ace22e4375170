/*
 * The client side over a remote IBinder and its descriptor: callers fill a Parcel and transact
 * sends it one-way, so the call returns without waiting and no reply parcel is used.
 */
package app.analytics;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** The calling side of a binder interface: each call is one one-way transaction on the remote binder. */
public class BinderProxy implements IInterface {
    public final IBinder remote;
    public final String descriptor;

    public BinderProxy(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    /** Sends [data] as call [code] without waiting for an answer, then recycles it. */
    public void transact(int code, Parcel data) throws RemoteException {
        try {
            remote.transact(code, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            // Recycled even when the transaction throws, so callers must not use the parcel after
            // this call.
            data.recycle();
        }
    }
}
