/*
 * Converts an AuditPerson to and from an Android Parcel as an identity number followed by name and
 * id, both strings. The static write and read are also called by the wrappers of types that hold a
 * person, passing their own IdentityCollection, so one person shared by several of those objects
 * is written once and restored as a single instance. writeToParcel and CREATOR start a fresh
 * collection when a person is parcelled on its own.
 */
package com.draledor.mobile_and.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class AuditPerson$$Parcelable
    implements Parcelable, ParcelWrapper<com.draledor.mobile_and.models.AuditPerson>
{

    public final static  Parcelable.Creator<AuditPerson$$Parcelable> CREATOR = new Creator<AuditPerson$$Parcelable>() {


        @Override
        public AuditPerson$$Parcelable createFromParcel(Parcel parcel) {
            return new AuditPerson$$Parcelable(read(parcel, new org.parceler.IdentityCollection()));
        }

        @Override
        public AuditPerson$$Parcelable[] newArray(int size) {
            return new AuditPerson$$Parcelable[size] ;
        }
    }
    ;
    private AuditPerson auditPerson$$0;

    public AuditPerson$$Parcelable(AuditPerson auditPerson$$2) {
        auditPerson$$0 = auditPerson$$2;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(auditPerson$$0, parcel, flags, new org.parceler.IdentityCollection());
    }

    public static void write(AuditPerson auditPerson$$3, Parcel parcel$$1, int flags$$1, org.parceler.IdentityCollection identityMap$$1) {
        // A value other than -1 means this person was already written in this pass, so only its
        // number is emitted.
        int id$$1 = identityMap$$1 .getKey(auditPerson$$3);
        if (id$$1 != -1) {
            parcel$$1 .writeInt(id$$1);
        } else {
            id$$1 = identityMap$$1 .put(auditPerson$$3);
            parcel$$1 .writeInt(id$$1);
            // name precedes id; read takes them back in the same order, and swapping one side
            // alone would exchange the two strings.
            parcel$$1 .writeString(auditPerson$$3 .name);
            parcel$$1 .writeString(auditPerson$$3 .id);
        }
    }

    @Override
    public AuditPerson getParcel() {
        return auditPerson$$0;
    }

    /**
     * A known id returns the stored instance. An id still in progress throws ParcelerRuntimeException.
     */
    public static AuditPerson read(Parcel parcel$$2, org.parceler.IdentityCollection identityMap$$2) {
        int id$$2 = parcel$$2 .readInt();
        if (identityMap$$2 .containsKey(id$$2)) {
            if (identityMap$$2 .isReserved(id$$2)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((AuditPerson) identityMap$$2 .get(id$$2));
        } else {
            int localId$$0 = identityMap$$2 .reserve();
            AuditPerson auditPerson$$1 = new AuditPerson();
            identityMap$$2 .put(localId$$0, auditPerson$$1);
            auditPerson$$1 .name = parcel$$2 .readString();
            auditPerson$$1 .id = parcel$$2 .readString();
            // Stores the person under the parcel's number so a later reference to it in the same
            // pass returns this object.
            identityMap$$2 .put(id$$2, auditPerson$$1);
            return auditPerson$$1;
        }
    }

    @Override
    public int describeContents() {
        return  0;
    }

}
