/*
 * Parcels an AuditTrail, which pairs an AuditPerson with a java.sql.Date timestamp, as an identity
 * number, the nested person, then the serialized timestamp. write and read pass one
 * IdentityCollection down to AuditPerson$$Parcelable, so a person or trail seen twice in the same
 * pass is encoded once and rebuilt as the same instance. writeToParcel and CREATOR each open a new
 * collection, and read must follow write's field order exactly.
 */
package com.draledor.mobile_and.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.sql.Date;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class AuditTrail$$Parcelable implements Parcelable, ParcelWrapper<com.draledor.mobile_and.models.AuditTrail> {

    private AuditTrail auditTrail$$0;
    /**
     * Used by Android to rebuild the wrapper from a parcel, starting with an empty
     * IdentityCollection.
     */
    public static final Creator<AuditTrail$$Parcelable> CREATOR = new Creator<AuditTrail$$Parcelable>() {


        @Override
        public AuditTrail$$Parcelable createFromParcel(Parcel parcel) {
            return new AuditTrail$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public AuditTrail$$Parcelable[] newArray(int size) {
            return new AuditTrail$$Parcelable[size];
        }
    };

    public AuditTrail$$Parcelable(AuditTrail auditTrail$$2) {
        this.auditTrail$$0 = auditTrail$$2;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(auditTrail$$0, parcel, flags, new IdentityCollection());
    }

    public static void write(AuditTrail auditTrail$$3, Parcel parcel$$1, int flags$$1, IdentityCollection identityMap$$1) {
        // -1 means the trail is new to this pass; any other number was assigned earlier and is
        // written alone.
        int id$$1 = identityMap$$1.getKey(auditTrail$$3);
        if (id$$1 != -1) {
            parcel$$1.writeInt(id$$1);
        } else {
            id$$1 = identityMap$$1.put(auditTrail$$3);
            parcel$$1.writeInt(id$$1);
            AuditPerson$$Parcelable.write(auditTrail$$3.person, parcel$$1, flags$$1, identityMap$$1);
            parcel$$1.writeSerializable(auditTrail$$3.timestamp);
        }
    }

    public AuditTrail getParcel() {
        return auditTrail$$0;
    }

    /**
     * The object is registered before its fields are read. An id still being built throws
     * ParcelerRuntimeException.
     */
    public static AuditTrail read(Parcel parcel$$2, IdentityCollection identityMap$$2) {
        int id$$2 = parcel$$2.readInt();
        if (identityMap$$2.containsKey(id$$2)) {
            if (identityMap$$2.isReserved(id$$2)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (AuditTrail) identityMap$$2.get(id$$2);
        } else {
            int localId$$0 = identityMap$$2.reserve();
            AuditTrail auditTrail$$1 = new AuditTrail();
            identityMap$$2.put(localId$$0, auditTrail$$1);
            auditTrail$$1.person = AuditPerson$$Parcelable.read(parcel$$2, identityMap$$2);
            // The cast matches the java.sql.Date imported here, the type write serialized.
            auditTrail$$1.timestamp = (Date) parcel$$2.readSerializable();
            // Entered under the parcel's number so later references in the same pass return this
            // instance.
            identityMap$$2.put(id$$2, auditTrail$$1);
            return auditTrail$$1;
        }
    }

    public int describeContents() {
        return 0;
    }

}
