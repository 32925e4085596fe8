/*
 * Carries a RelatedItem across a Parcel using only its local _id, id and version. The symptom,
 * journal, dailyTracker, event and appointment references are not written, so an instance rebuilt
 * by read has them null and must be reloaded from the database if they are needed. The identity
 * scheme matches the other wrappers: a key first, then the fields, and a repeated object is sent
 * as its key alone.
 */
package com.draledor.mobile_and.models;

import android.os.Parcel;

import org.parceler.IdentityCollection;

public class RelatedItem$$Parcelable
    implements android.os.Parcelable, org.parceler.ParcelWrapper<com.draledor.mobile_and.models.RelatedItem>
{

    private com.draledor.mobile_and.models.RelatedItem relatedItem;

    public RelatedItem$$Parcelable(com.draledor.mobile_and.models.RelatedItem relatedItem$$2) {
        relatedItem = relatedItem$$2;
    }

    public int describeContents() {
        return  0;
    }

    public com.draledor.mobile_and.models.RelatedItem getParcel() {
        return relatedItem;
    }

    public void writeToParcel(android.os.Parcel parcel$$0, int flags) {
        write(relatedItem, parcel$$0, flags, new org.parceler.IdentityCollection());
    }

    /**
     * A known item is written as its existing key. A new item's key comes from put and is followed
     * by _id, id and version, the order read expects.
     */
    public static void write(com.draledor.mobile_and.models.RelatedItem relatedItem$$1, android.os.Parcel parcel$$1, int flags$$0, org.parceler.IdentityCollection identityMap$$0) {
        int identity$$0 = identityMap$$0 .getKey(relatedItem$$1);
        if (identity$$0 != -1) {
            parcel$$1 .writeInt(identity$$0);
        } else {
            parcel$$1 .writeInt(identityMap$$0 .put(relatedItem$$1));
            parcel$$1 .writeInt(relatedItem$$1._id);
            parcel$$1 .writeString(relatedItem$$1.id);
            parcel$$1 .writeString(relatedItem$$1.version);
        }
    }

    public static final android.os.Parcelable.Creator<RelatedItem$$Parcelable> CREATOR = new Creator<RelatedItem$$Parcelable>() {


        public RelatedItem$$Parcelable createFromParcel(Parcel parcel$$1) {
            return new RelatedItem$$Parcelable(read(parcel$$1, new IdentityCollection()));
        }


        public RelatedItem$$Parcelable[] newArray(int size) {
            return new RelatedItem$$Parcelable[size];
        }

    }
    ;

    /**
     * Returns an existing instance when the key is already complete in the map, and throws when
     * the key is only reserved. Otherwise it creates a blank item, registers it under a reserved
     * slot, reads the three fields, and registers it under the parcel's key.
     */
    public static com.draledor.mobile_and.models.RelatedItem read(android.os.Parcel parcel$$2, org.parceler.IdentityCollection identityMap$$1) {
        int identity$$1 = parcel$$2 .readInt();
        if (identityMap$$1 .containsKey(identity$$1)) {
            if (identityMap$$1 .isReserved(identity$$1)) {
                throw new org.parceler.ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((com.draledor.mobile_and.models.RelatedItem) identityMap$$1 .get(identity$$1));
        }
        int temp$$0 = identityMap$$1 .reserve();
        com.draledor.mobile_and.models.RelatedItem relatedItem$$2 = new com.draledor.mobile_and.models.RelatedItem();
        identityMap$$1 .put(temp$$0, relatedItem$$2);
        relatedItem$$2._id = parcel$$2 .readInt();
        relatedItem$$2.id = parcel$$2 .readString();
        relatedItem$$2.version = parcel$$2 .readString();
        identityMap$$1 .put(identity$$1, relatedItem$$2);
        return relatedItem$$2;
    }

}
