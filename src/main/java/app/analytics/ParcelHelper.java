/*
 * Static helpers for the binder calls' parcels; the private constructor keeps the class from being
 * instantiated.
 */
package app.analytics;

import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Parcel;

/** Reading and writing of the integrity calls' parcels. */
public final class ParcelHelper {
    /** The parcel layout's version. */
    public static final int version = 1;

    private ParcelHelper() {
    }

    /** The Bundle written after a non-null marker (1), or null when the marker is 0. */
    public static Bundle readParcelable(Parcel parcel) {
        // Any non-zero marker, not only 1, is taken to mean that a Bundle follows.
        return parcel.readInt() == 0 ? null : Bundle.CREATOR.createFromParcel(parcel);
    }

    /** Fails when the parcel holds more than the call's arguments. */
    public static void enforceNoDataAvail(Parcel parcel) {
        // dataAvail counts the bytes left after the read position, so this check belongs after
        // every argument has been read.
        int left = parcel.dataAvail();
        if (left > 0) {
            throw new BadParcelableException("Parcel data not fully consumed, unread size: " + left);
        }
    }
}
