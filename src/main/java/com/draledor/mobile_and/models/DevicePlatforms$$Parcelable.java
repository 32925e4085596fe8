package com.draledor.mobile_and.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class DevicePlatforms$$Parcelable
    implements Parcelable, ParcelWrapper<com.draledor.mobile_and.models.DevicePlatforms>
{

    public final static  Parcelable.Creator<DevicePlatforms$$Parcelable> CREATOR = new Creator<DevicePlatforms$$Parcelable>() {


        @Override
        public DevicePlatforms$$Parcelable createFromParcel(Parcel parcel) {
            return new DevicePlatforms$$Parcelable(read(parcel, new org.parceler.IdentityCollection()));
        }

        @Override
        public DevicePlatforms$$Parcelable[] newArray(int size) {
            return new DevicePlatforms$$Parcelable[size] ;
        }
    }
    ;
    private DevicePlatforms devicePlatforms$$0;

    public DevicePlatforms$$Parcelable(DevicePlatforms devicePlatforms$$2) {
        devicePlatforms$$0 = devicePlatforms$$2;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(devicePlatforms$$0, parcel, flags, new org.parceler.IdentityCollection());
    }

    public static void write(DevicePlatforms devicePlatforms$$3, Parcel parcel$$1, int flags$$1, org.parceler.IdentityCollection identityMap$$1) {
        // -1 means this object is new to the pass; otherwise only its earlier number is written.
        int id$$1 = identityMap$$1 .getKey(devicePlatforms$$3);
        if (id$$1 != -1) {
            parcel$$1 .writeInt(id$$1);
        } else {
            id$$1 = identityMap$$1 .put(devicePlatforms$$3);
            parcel$$1 .writeInt(id$$1);
            parcel$$1 .writeString(devicePlatforms$$3 .uid);
            ToDoListItem$$Parcelable.write(devicePlatforms$$3 .item, parcel$$1, flags$$1, identityMap$$1);
            // true is written as 1 and false as 0; for example desktop true and mobile false give
            // 1 then 0.
            parcel$$1 .writeInt(((devicePlatforms$$3 .desktop)?1 : 0));
            parcel$$1 .writeInt(((devicePlatforms$$3 .mobile)?1 : 0));
            parcel$$1 .writeInt(devicePlatforms$$3 .id);
            // type is written last and must also be read last.
            parcel$$1 .writeString(devicePlatforms$$3 .type);
        }
    }

    @Override
    public DevicePlatforms getParcel() {
        return devicePlatforms$$0;
    }

    /**
     * The object is registered before item is read, so a nested reference back to it can resolve.
     * An id still being built throws ParcelerRuntimeException.
     */
    public static DevicePlatforms read(Parcel parcel$$2, org.parceler.IdentityCollection identityMap$$2) {
        int id$$2 = parcel$$2 .readInt();
        if (identityMap$$2 .containsKey(id$$2)) {
            if (identityMap$$2 .isReserved(id$$2)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((DevicePlatforms) identityMap$$2 .get(id$$2));
        } else {
            int localId$$0 = identityMap$$2 .reserve();
            DevicePlatforms devicePlatforms$$1 = new DevicePlatforms();
            identityMap$$2 .put(localId$$0, devicePlatforms$$1);
            devicePlatforms$$1 .uid = parcel$$2 .readString();
            devicePlatforms$$1 .item = ToDoListItem$$Parcelable.read(parcel$$2, identityMap$$2);
            // Any value other than 1 reads as false, matching the 1/0 encoding in write.
            devicePlatforms$$1 .desktop = (parcel$$2 .readInt() == 1);
            devicePlatforms$$1 .mobile = (parcel$$2 .readInt() == 1);
            devicePlatforms$$1 .id = parcel$$2 .readInt();
            devicePlatforms$$1 .type = parcel$$2 .readString();
            // Registers the object under the parcel's number so later back-references in this pass
            // find it.
            identityMap$$2 .put(id$$2, devicePlatforms$$1);
            return devicePlatforms$$1;
        }
    }

    @Override
    public int describeContents() {
        return  0;
    }

}
