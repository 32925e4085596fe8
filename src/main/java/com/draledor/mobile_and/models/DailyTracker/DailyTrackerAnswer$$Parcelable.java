/*
 * Writes the four fields of a DailyTrackerAnswer to a Parcel and reads them back in the same
 * order. It is used on its own through writeToParcel and CREATOR, each of which starts a fresh
 * IdentityCollection. It is also called from DailyTracker$$Parcelable, which passes its own map,
 * so an answer shared by several trackers in one parcel comes back as a single instance.
 */
package com.draledor.mobile_and.models.DailyTracker;

import android.os.Parcel;

import org.parceler.IdentityCollection;

public class DailyTrackerAnswer$$Parcelable
    implements android.os.Parcelable, org.parceler.ParcelWrapper<com.draledor.mobile_and.models.DailyTracker.DailyTrackerAnswer>
{

    private com.draledor.mobile_and.models.DailyTracker.DailyTrackerAnswer dailyTrackerAnswer;

    public DailyTrackerAnswer$$Parcelable(com.draledor.mobile_and.models.DailyTracker.DailyTrackerAnswer dailyTrackerAnswer$$2) {
        dailyTrackerAnswer = dailyTrackerAnswer$$2;
    }

    public int describeContents() {
        return  0;
    }

    public com.draledor.mobile_and.models.DailyTracker.DailyTrackerAnswer getParcel() {
        return dailyTrackerAnswer;
    }

    public void writeToParcel(android.os.Parcel parcel$$0, int flags) {
        write(dailyTrackerAnswer, parcel$$0, flags, new org.parceler.IdentityCollection());
    }

    /**
     * An answer already in the map is written as its key alone. A new answer gets a key from put,
     * which is written first, followed by xPercentage, id, yPercentage and eightPtScale; read
     * depends on exactly this order.
     */
    public static void write(com.draledor.mobile_and.models.DailyTracker.DailyTrackerAnswer dailyTrackerAnswer$$1, android.os.Parcel parcel$$1, int flags$$0, org.parceler.IdentityCollection identityMap$$0) {
        int identity$$0 = identityMap$$0 .getKey(dailyTrackerAnswer$$1);
        if (identity$$0 != -1) {
            parcel$$1 .writeInt(identity$$0);
        } else {
            parcel$$1 .writeInt(identityMap$$0 .put(dailyTrackerAnswer$$1));
            parcel$$1 .writeString(dailyTrackerAnswer$$1.xPercentage);
            parcel$$1 .writeInt(dailyTrackerAnswer$$1.id);
            parcel$$1 .writeString(dailyTrackerAnswer$$1.yPercentage);
            parcel$$1 .writeString(dailyTrackerAnswer$$1.eightPtScale);
        }
    }

    public static final android.os.Parcelable.Creator<DailyTrackerAnswer$$Parcelable> CREATOR = new Creator<DailyTrackerAnswer$$Parcelable>() {


        public DailyTrackerAnswer$$Parcelable createFromParcel(Parcel parcel$$1) {
            return new DailyTrackerAnswer$$Parcelable(read(parcel$$1, new IdentityCollection()));
        }


        public DailyTrackerAnswer$$Parcelable[] newArray(int size) {
            return new DailyTrackerAnswer$$Parcelable[size];
        }

    }
    ;

    /**
     * The leading int is either a back-reference, answered from the map, or a new key followed by
     * the four fields. A key that is present but still reserved means that answer is being built
     * higher up the call stack, so reading stops with ParcelerRuntimeException.
     */
    public static com.draledor.mobile_and.models.DailyTracker.DailyTrackerAnswer read(android.os.Parcel parcel$$2, org.parceler.IdentityCollection identityMap$$1) {
        int identity$$1 = parcel$$2 .readInt();
        if (identityMap$$1 .containsKey(identity$$1)) {
            if (identityMap$$1 .isReserved(identity$$1)) {
                throw new org.parceler.ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((com.draledor.mobile_and.models.DailyTracker.DailyTrackerAnswer) identityMap$$1 .get(identity$$1));
        }
        // The placeholder is registered before fields are read, so isReserved can catch a loop.
        int temp$$0 = identityMap$$1 .reserve();
        com.draledor.mobile_and.models.DailyTracker.DailyTrackerAnswer dailyTrackerAnswer$$2 = new com.draledor.mobile_and.models.DailyTracker.DailyTrackerAnswer();
        identityMap$$1 .put(temp$$0, dailyTrackerAnswer$$2);
        dailyTrackerAnswer$$2.xPercentage = parcel$$2 .readString();
        dailyTrackerAnswer$$2.id = parcel$$2 .readInt();
        dailyTrackerAnswer$$2.yPercentage = parcel$$2 .readString();
        dailyTrackerAnswer$$2.eightPtScale = parcel$$2 .readString();
        // Storing the answer under the key from the parcel marks it complete, so later
        // back-references return this same object.
        identityMap$$1 .put(identity$$1, dailyTrackerAnswer$$2);
        return dailyTrackerAnswer$$2;
    }

}
