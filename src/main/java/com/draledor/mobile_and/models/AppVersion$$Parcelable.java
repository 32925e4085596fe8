/*
 * Moves an AppVersion through an Android Parcel using Parceler's IdentityCollection, which maps
 * each instance to an integer key for one write or read pass. write records the key and, the first
 * time an instance is seen, its fields; read replays the same sequence, so the field order in
 * write and read must stay identical. A key already seen on read returns the earlier instance
 * instead of reading fields.
 */
package com.draledor.mobile_and.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class AppVersion$$Parcelable implements Parcelable, ParcelWrapper<AppVersion> {
    private AppVersion appVersion;

    public AppVersion$$Parcelable(AppVersion appVersion) {
        this.appVersion = appVersion;
    }

    @SuppressWarnings("UnusedDeclaration")
    public static final Parcelable.Creator<AppVersion$$Parcelable> CREATOR = new Parcelable.Creator<AppVersion$$Parcelable>() {
        @Override
        public AppVersion$$Parcelable createFromParcel(Parcel parcel) {
            return new AppVersion$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public AppVersion$$Parcelable[] newArray(int size) {
            return new AppVersion$$Parcelable[size];
        }
    };

    @SuppressWarnings("ConstantConditions")
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(appVersion, parcel, flags, new IdentityCollection());
    }

    /**
     * An instance met again in the same pass is written as its key alone. Booleans go out as 1 or
     * 0 and the date through Java serialization.
     */
    public static void write(AppVersion appVersion, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap.getKey(appVersion);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityMap.put(appVersion));
            parcel.writeString(appVersion.uid);
            parcel.writeSerializable(appVersion.last_update);
            parcel.writeInt(appVersion.mandatory ? 1 : 0);
            parcel.writeString(appVersion.backendVersion);
            parcel.writeString(appVersion.url);
            parcel.writeInt(appVersion.skippedUpdate ? 1 : 0);

        }
    }

    @Override
    public AppVersion getParcel() {
        return appVersion;
    }

    /**
     * The key is reserved and the new object stored before its fields are read, so a nested
     * reference back to it can be found; hitting a key that is still reserved means a reference
     * loop and throws. Any int other than 1 reads back as false.
     */
    public static AppVersion read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity))
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            return (AppVersion) identityMap.get(identity);
        } else {
            int key0 = identityMap.reserve();
            AppVersion appVersion = new AppVersion();
            identityMap.put(key0, appVersion);
            appVersion.uid = parcel.readString();
            appVersion.last_update = (Date) parcel.readSerializable();
            appVersion.mandatory = parcel.readInt() == 1;
            appVersion.backendVersion = parcel.readString();
            appVersion.url = parcel.readString();
            appVersion.skippedUpdate = parcel.readInt() == 1;

            identityMap.put(identity, appVersion);
            return appVersion;
        }
    }

    @Override
    public int describeContents() {
        // Zero: the contents carry no file descriptors.
        return 0;
    }

}
