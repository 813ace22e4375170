/*
 * Carries an MMKV instance's identity through a Parcel: its mmap ID, two ashmem file descriptors
 * and its crypt key. One constructor copies these from a live MMKV, and the other rebuilds a
 * handle after unparceling. writeToParcel and CREATOR must keep the same order: ID string, data
 * descriptor, meta descriptor, then key string.
 */
package app.storage;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.mmkv.MMKV;

import java.io.IOException;

public final class MmkvHandle implements Parcelable {
    public static final Parcelable.Creator<MmkvHandle> CREATOR;
    public int ashmemFd;
    public int ashmemMetaFd;
    public String cryptKey;
    public final String mmapId;

    /**
     * The -1 and null defaults are replaced below by the values read from the instance.
     */
    public MmkvHandle(@NonNull MMKV mmkv) {
        this.ashmemFd = -1;
        this.ashmemMetaFd = -1;
        this.cryptKey = null;
        this.mmapId = mmkv.mmapID();
        this.ashmemFd = mmkv.ashmemFD();
        this.ashmemMetaFd = mmkv.ashmemMetaFD();
        this.cryptKey = mmkv.cryptKey();
    }

    public MmkvHandle(String mmapId, int ashmemFd, int ashmemMetaFd, String cryptKey) {
        this.mmapId = mmapId;
        this.ashmemFd = ashmemFd;
        this.ashmemMetaFd = ashmemMetaFd;
        this.cryptKey = cryptKey;
    }

    @Override
    public final int describeContents() {
        // Returning 1 sets CONTENTS_FILE_DESCRIPTOR, which signals that the parcel holds file
        // descriptors.
        return 1;
    }

    @Override
    public final void writeToParcel(@NonNull Parcel parcel, int flags) {
        try {
            parcel.writeString(this.mmapId);
            // fromFd duplicates each descriptor, so the handle's own descriptors stay open; if it
            // throws IOException, the stack trace is printed and nothing after the failing step is
            // written.
            ParcelFileDescriptor fileDescriptor = ParcelFileDescriptor.fromFd(this.ashmemFd);
            ParcelFileDescriptor metaFileDescriptor = ParcelFileDescriptor.fromFd(this.ashmemMetaFd);
            // Flag 1 is PARCELABLE_WRITE_RETURN_VALUE, which closes each duplicated descriptor
            // once it has been written.
            fileDescriptor.writeToParcel(parcel, flags | 1);
            metaFileDescriptor.writeToParcel(parcel, flags | 1);
            String key = this.cryptKey;
            // A null key is written as a null string, as the reader always reads one.
            parcel.writeString(key);
        }
        catch(IOException e) {
            e.printStackTrace();
        }
    }

    static {
        CREATOR = new Parcelable.Creator() {
            @Override
            @Nullable
            public final Object createFromParcel(@NonNull Parcel parcel) {
                String mmapId = parcel.readString();
                Parcelable.Creator creator = ParcelFileDescriptor.CREATOR;
                ParcelFileDescriptor fileDescriptor = (ParcelFileDescriptor)creator.createFromParcel(parcel);
                ParcelFileDescriptor metaFileDescriptor = (ParcelFileDescriptor)creator.createFromParcel(parcel);
                String cryptKey = parcel.readString();
                // detachFd takes the raw descriptor ints out of the wrappers so that closing the
                // wrappers does not close them; if either descriptor reads back as null, null is
                // returned instead of a handle.
                return fileDescriptor == null || metaFileDescriptor == null ? null : new MmkvHandle(mmapId, fileDescriptor.detachFd(), metaFileDescriptor.detachFd(), cryptKey);
            }

            @Override
            @NonNull
            public final Object[] newArray(int size) {
                return new MmkvHandle[size];
            }
        };
    }
}
