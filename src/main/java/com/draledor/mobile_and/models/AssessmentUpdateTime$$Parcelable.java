/*
 * Wraps an AssessmentUpdateTime so Android can pass it in a Parcel, writing an identity number and
 * then uid, the nested AuditPerson, id and timestamp in that order. write and read share one
 * IdentityCollection per pass: an object already seen is written as its number alone, and read
 * hands back the instance it built earlier. The person goes through AuditPerson$$Parcelable with
 * the same collection, so a person shared with other objects in the same parcel is restored as one
 * instance. Any change to field order in write needs the same change in read.
 */
package com.draledor.mobile_and.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class AssessmentUpdateTime$$Parcelable
    implements Parcelable, ParcelWrapper<com.draledor.mobile_and.models.AssessmentUpdateTime>
{

    /**
     * Each createFromParcel starts with an empty IdentityCollection, so numbering restarts for
     * every parcel read.
     */
    public final static  Parcelable.Creator<AssessmentUpdateTime$$Parcelable> CREATOR = new Creator<AssessmentUpdateTime$$Parcelable>() {


        @Override
        public AssessmentUpdateTime$$Parcelable createFromParcel(Parcel parcel) {
            return new AssessmentUpdateTime$$Parcelable(read(parcel, new org.parceler.IdentityCollection()));
        }

        @Override
        public AssessmentUpdateTime$$Parcelable[] newArray(int size) {
            return new AssessmentUpdateTime$$Parcelable[size] ;
        }
    }
    ;
    private AssessmentUpdateTime assessmentUpdateTime$$0;

    public AssessmentUpdateTime$$Parcelable(AssessmentUpdateTime assessmentUpdateTime$$2) {
        assessmentUpdateTime$$0 = assessmentUpdateTime$$2;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(assessmentUpdateTime$$0, parcel, flags, new org.parceler.IdentityCollection());
    }

    public static void write(AssessmentUpdateTime assessmentUpdateTime$$3, Parcel parcel$$1, int flags$$1, org.parceler.IdentityCollection identityMap$$1) {
        // getKey gives -1 for an object not yet written in this pass; otherwise the earlier number
        // alone is enough.
        int id$$1 = identityMap$$1 .getKey(assessmentUpdateTime$$3);
        if (id$$1 != -1) {
            parcel$$1 .writeInt(id$$1);
        } else {
            id$$1 = identityMap$$1 .put(assessmentUpdateTime$$3);
            parcel$$1 .writeInt(id$$1);
            parcel$$1 .writeString(assessmentUpdateTime$$3 .uid);
            AuditPerson$$Parcelable.write(assessmentUpdateTime$$3 .person, parcel$$1, flags$$1, identityMap$$1);
            parcel$$1 .writeInt(assessmentUpdateTime$$3 .id);
            // The Date goes through Java serialization, and read casts it back to java.util.Date.
            parcel$$1 .writeSerializable(assessmentUpdateTime$$3 .timestamp);
        }
    }

    @Override
    public AssessmentUpdateTime getParcel() {
        return assessmentUpdateTime$$0;
    }

    /**
     * The object is registered before its fields are read. An id still being built throws
     * ParcelerRuntimeException instead of yielding a partial object.
     */
    public static AssessmentUpdateTime read(Parcel parcel$$2, org.parceler.IdentityCollection identityMap$$2) {
        int id$$2 = parcel$$2 .readInt();
        if (identityMap$$2 .containsKey(id$$2)) {
            if (identityMap$$2 .isReserved(id$$2)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((AssessmentUpdateTime) identityMap$$2 .get(id$$2));
        } else {
            int localId$$0 = identityMap$$2 .reserve();
            AssessmentUpdateTime assessmentUpdateTime$$1 = new AssessmentUpdateTime();
            identityMap$$2 .put(localId$$0, assessmentUpdateTime$$1);
            assessmentUpdateTime$$1 .uid = parcel$$2 .readString();
            assessmentUpdateTime$$1 .person = AuditPerson$$Parcelable.read(parcel$$2, identityMap$$2);
            assessmentUpdateTime$$1 .id = parcel$$2 .readInt();
            assessmentUpdateTime$$1 .timestamp = ((java.util.Date) parcel$$2 .readSerializable());
            // Registers the instance under the number read from the parcel, which is what later
            // back-references in the same parcel carry.
            identityMap$$2 .put(id$$2, assessmentUpdateTime$$1);
            return assessmentUpdateTime$$1;
        }
    }

    @Override
    public int describeContents() {
        return  0;
    }

}
