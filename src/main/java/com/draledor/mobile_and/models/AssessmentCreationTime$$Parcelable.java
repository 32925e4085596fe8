/*
 * Lets an AssessmentCreationTime travel through an Android Parcel by wrapping it and encoding its
 * fields in a fixed order. The static write and read methods do the work and share an
 * IdentityCollection, so an instance met again in the same pass is written only as its integer id
 * and read back as the same object. writeToParcel and CREATOR each start a new collection, and the
 * nested person is handed to AuditPerson$$Parcelable with the collection already in use. read must
 * consume values in exactly the order write emits them: id, uid, person, id, timestamp.
 */
package com.draledor.mobile_and.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class AssessmentCreationTime$$Parcelable
    implements Parcelable, ParcelWrapper<com.draledor.mobile_and.models.AssessmentCreationTime>
{

    /**
     * Android calls this to rebuild the wrapper; each rebuild starts its own IdentityCollection,
     * so ids from one parcel never resolve against another.
     */
    public final static  Parcelable.Creator<AssessmentCreationTime$$Parcelable> CREATOR
        = new Creator<AssessmentCreationTime$$Parcelable>() {


        @Override
        public AssessmentCreationTime$$Parcelable createFromParcel(Parcel parcel) {
            return new AssessmentCreationTime$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public AssessmentCreationTime$$Parcelable[] newArray(int size) {
            return new AssessmentCreationTime$$Parcelable[size] ;
        }
    }
    ;
    private AssessmentCreationTime assessmentCreationTime$$0;

    public AssessmentCreationTime$$Parcelable(AssessmentCreationTime assessmentCreationTime$$2) {
        assessmentCreationTime$$0 = assessmentCreationTime$$2;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(assessmentCreationTime$$0, parcel, flags, new IdentityCollection());
    }

    public static void write(AssessmentCreationTime assessmentCreationTime$$3, Parcel parcel$$1, int flags$$1, IdentityCollection identityMap$$1) {
        // A result of -1 means this object has not been written in the current pass; any other
        // value is its earlier id, and writing just that id lets read return the instance it
        // already built.
        int id$$1 = identityMap$$1 .getKey(assessmentCreationTime$$3);
        if (id$$1 != -1) {
            parcel$$1 .writeInt(id$$1);
        } else {
            id$$1 = identityMap$$1 .put(assessmentCreationTime$$3);
            parcel$$1 .writeInt(id$$1);
            parcel$$1 .writeString(assessmentCreationTime$$3 .uid);
            // The person is written inline between uid and id, so a shared AuditPerson is emitted
            // once and referenced by id afterwards.
            AuditPerson$$Parcelable.write(assessmentCreationTime$$3 .person, parcel$$1, flags$$1, identityMap$$1);
            parcel$$1 .writeInt(assessmentCreationTime$$3 .id);
            parcel$$1 .writeSerializable(assessmentCreationTime$$3 .timestamp);
        }
    }

    @Override
    public AssessmentCreationTime getParcel() {
        return assessmentCreationTime$$0;
    }

    /**
     * The object is registered before its fields are read, so nested reads can find it. A
     * reference to an id still being built throws ParcelerRuntimeException rather than returning a
     * half-filled object.
     */
    public static AssessmentCreationTime read(Parcel parcel$$2, IdentityCollection identityMap$$2) {
        int id$$2 = parcel$$2 .readInt();
        if (identityMap$$2 .containsKey(id$$2)) {
            if (identityMap$$2 .isReserved(id$$2)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((AssessmentCreationTime) identityMap$$2 .get(id$$2));
        } else {
            int localId$$0 = identityMap$$2 .reserve();
            AssessmentCreationTime assessmentCreationTime$$1 = new AssessmentCreationTime();
            identityMap$$2 .put(localId$$0, assessmentCreationTime$$1);
            assessmentCreationTime$$1 .uid = parcel$$2 .readString();
            assessmentCreationTime$$1 .person = AuditPerson$$Parcelable.read(parcel$$2, identityMap$$2);
            assessmentCreationTime$$1 .id = parcel$$2 .readInt();
            assessmentCreationTime$$1 .timestamp = ((java.util.Date) parcel$$2 .readSerializable());
            // Maps the id taken from the parcel to the instance, so later references in the same
            // parcel resolve to it.
            identityMap$$2 .put(id$$2, assessmentCreationTime$$1);
            return assessmentCreationTime$$1;
        }
    }

    @Override
    public int describeContents() {
        return  0;
    }

}
