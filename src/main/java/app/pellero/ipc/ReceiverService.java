/*
 * Binder interface for sending a Bundle to another process and getting an int back. asInterface
 * returns the in-process implementation when the binder has one registered under the descriptor.
 * Otherwise it returns a Proxy that marshals sendBundle into a transaction.
 */
package app.pellero.ipc;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ReceiverService extends IInterface {

    abstract class Stub extends Binder implements ReceiverService {
        public static ReceiverService asInterface(IBinder binder) {
            IInterface queryLocalInterface = binder.queryLocalInterface("com.facebook.ppml.receiver.IReceiverService");
            if (queryLocalInterface != null && (queryLocalInterface instanceof ReceiverService)) {
                return (ReceiverService) queryLocalInterface;
            }
            // Proxy has no constructor that takes the binder, so remote is assigned right after
            // creation and must be set before any call.
            Proxy proxy = new Proxy();
            proxy.remote = binder;
            return proxy;
        }

        public static final class Proxy implements ReceiverService {
            public IBinder remote;

            @Override
            public final IBinder asBinder() {
                return remote;
            }

            @Override
            public final int sendBundle(Bundle bundle) throws RemoteException {
                // Both parcels come from a pool and are recycled in the finally block, so they are
                // returned even when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.facebook.ppml.receiver.IReceiverService");
                    // Marks the bundle as present before writing it
                    data.writeInt(1);
                    bundle.writeToParcel(data, 0);
                    remote.transact(1, data, reply, 0);
                    // A failure raised by the remote side is rethrown here, before the int result
                    // is read.
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    int sendBundle(Bundle bundle) throws RemoteException;
}
