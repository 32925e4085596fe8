/*
 * Parcels an EventLocation as an identity number followed by uid, typeId, id and title, all ints
 * or strings with no nested objects. write and read take an IdentityCollection so the same
 * location met twice in one pass is encoded once and read back as one instance; writeToParcel and
 * CREATOR each begin a fresh collection. read must consume the fields in the order write produces
 * them.
 */
package com.draledor.mobile_and.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class EventLocation$$Parcelable
    implements Parcelable, ParcelWrapper<com.draledor.mobile_and.models.EventLocation>
{

    /**
     * Android's entry point for rebuilding the wrapper; each call reads with its own empty
     * IdentityCollection.
     */
    public final static  Parcelable.Creator<EventLocation$$Parcelable> CREATOR = new Creator<EventLocation$$Parcelable>() {


        @Override
        public EventLocation$$Parcelable createFromParcel(Parcel parcel) {
            return new EventLocation$$Parcelable(read(parcel, new org.parceler.IdentityCollection()));
        }

        @Override
        public EventLocation$$Parcelable[] newArray(int size) {
            return new EventLocation$$Parcelable[size] ;
        }
    }
    ;
    private EventLocation eventLocation$$0;

    public EventLocation$$Parcelable(EventLocation eventLocation$$2) {
        eventLocation$$0 = eventLocation$$2;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(eventLocation$$0, parcel, flags, new org.parceler.IdentityCollection());
    }

    public static void write(EventLocation eventLocation$$3, Parcel parcel$$1, int flags$$1, org.parceler.IdentityCollection identityMap$$1) {
        // getKey returns -1 for a location not yet written in this pass; any other number was
        // assigned earlier and is written on its own.
        int id$$1 = identityMap$$1 .getKey(eventLocation$$3);
        if (id$$1 != -1) {
            parcel$$1 .writeInt(id$$1);
        } else {
            id$$1 = identityMap$$1 .put(eventLocation$$3);
            parcel$$1 .writeInt(id$$1);
            parcel$$1 .writeString(eventLocation$$3 .uid);
            // typeId and id are both ints, so swapping their order on one side alone would go
            // undetected and exchange the values.
            parcel$$1 .writeInt(eventLocation$$3 .typeId);
            parcel$$1 .writeInt(eventLocation$$3 .id);
            parcel$$1 .writeString(eventLocation$$3 .title);
        }
    }

    @Override
    public EventLocation getParcel() {
        return eventLocation$$0;
    }

    /**
     * The object is registered before its fields are read. An id still being built throws
     * ParcelerRuntimeException.
     */
    public static EventLocation read(Parcel parcel$$2, org.parceler.IdentityCollection identityMap$$2) {
        int id$$2 = parcel$$2 .readInt();
        if (identityMap$$2 .containsKey(id$$2)) {
            if (identityMap$$2 .isReserved(id$$2)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((EventLocation) identityMap$$2 .get(id$$2));
        } else {
            int localId$$0 = identityMap$$2 .reserve();
            EventLocation eventLocation$$1 = new EventLocation();
            identityMap$$2 .put(localId$$0, eventLocation$$1);
            eventLocation$$1 .uid = parcel$$2 .readString();
            eventLocation$$1 .typeId = parcel$$2 .readInt();
            eventLocation$$1 .id = parcel$$2 .readInt();
            eventLocation$$1 .title = parcel$$2 .readString();
            // Stores the location under the parcel's number, which later references in the same
            // pass carry.
            identityMap$$2 .put(id$$2, eventLocation$$1);
            return eventLocation$$1;
        }
    }

    @Override
    public int describeContents() {
        return  0;
    }

}
