/*
 * Packs a DailyTracker into an Android Parcel and rebuilds it field by field, so it can travel in
 * Intents and Bundles. writeToParcel and CREATOR each start a fresh IdentityCollection and hand it
 * to the static write and read. Those methods pass the same collection on to
 * DailyTrackerAnswer$$Parcelable, so an answer object shared within one parcel is sent once and
 * comes back as one instance. The parcel carries no field names, so the field order in write must
 * match the order in read exactly; a new field has to be added at the same position in both.
 */
package com.draledor.mobile_and.models.DailyTracker;

import android.os.Parcel;

import org.parceler.IdentityCollection;

public class DailyTracker$$Parcelable
    implements android.os.Parcelable, org.parceler.ParcelWrapper<com.draledor.mobile_and.models.DailyTracker.DailyTracker>
{

    /**
     * The wrapped tracker: the one passed in before writing, or the one rebuilt by
     * createFromParcel, and returned by getParcel.
     */
    private com.draledor.mobile_and.models.DailyTracker.DailyTracker dailyTracker;

    public DailyTracker$$Parcelable(com.draledor.mobile_and.models.DailyTracker.DailyTracker dailyTracker$$2) {
        dailyTracker = dailyTracker$$2;
    }

    public int describeContents() {
        return  0;
    }

    public com.draledor.mobile_and.models.DailyTracker.DailyTracker getParcel() {
        return dailyTracker;
    }

    public void writeToParcel(android.os.Parcel parcel$$0, int flags) {
        write(dailyTracker, parcel$$0, flags, new org.parceler.IdentityCollection());
    }

    /**
     * Writes either a back-reference or a full record. If the tracker already has a key in the
     * identity map, only that key is written. Otherwise put assigns a new key, which is written
     * first, followed by every field and then the nested answer, so read meets the key before the
     * fields it belongs to.
     */
    public static void write(com.draledor.mobile_and.models.DailyTracker.DailyTracker dailyTracker$$1, android.os.Parcel parcel$$1, int flags$$0, org.parceler.IdentityCollection identityMap$$0) {
        int identity$$0 = identityMap$$0 .getKey(dailyTracker$$1);
        if (identity$$0 != -1) {
            parcel$$1 .writeInt(identity$$0);
        } else {
            parcel$$1 .writeInt(identityMap$$0 .put(dailyTracker$$1));
            parcel$$1 .writeString(dailyTracker$$1.questionId);
            parcel$$1 .writeString(dailyTracker$$1.subDomain);
            parcel$$1 .writeString(dailyTracker$$1.yPercentage);
            parcel$$1 .writeString(dailyTracker$$1.medium);
            parcel$$1 .writeString(dailyTracker$$1.clientThingId);
            parcel$$1 .writeString(dailyTracker$$1.type);
            parcel$$1 .writeString(dailyTracker$$1.questionText);
            parcel$$1 .writeString(dailyTracker$$1.uid);
            parcel$$1 .writeInt(dailyTracker$$1.offline);
            parcel$$1 .writeString(dailyTracker$$1.id);
            parcel$$1 .writeString(dailyTracker$$1.anchorMin);
            // The Date goes through Java serialization, so both null and a value survive; read
            // casts the result back to Date.
            parcel$$1 .writeSerializable(dailyTracker$$1.timestamp);
            parcel$$1 .writeString(dailyTracker$$1.group);
            parcel$$1 .writeString(dailyTracker$$1.xPercentage);
            parcel$$1 .writeString(dailyTracker$$1.question);
            parcel$$1 .writeString(dailyTracker$$1.image_url);
            // Booleans travel as 1 or 0; read turns 1 into true and any other int into false, so
            // isDefinition true is written as 1 and read back as true.
            parcel$$1 .writeInt((dailyTracker$$1.isDefinition)?1:0);
            parcel$$1 .writeString(dailyTracker$$1.version);
            parcel$$1 .writeString(dailyTracker$$1.anchorMax);
            parcel$$1 .writeInt((dailyTracker$$1.longForm)?1:0);
            parcel$$1 .writeString(dailyTracker$$1.scaleType);
            parcel$$1 .writeString(dailyTracker$$1.daily);
            parcel$$1 .writeString(dailyTracker$$1.domain);
            parcel$$1 .writeInt((dailyTracker$$1.shortForm)?1:0);
            parcel$$1 .writeInt(dailyTracker$$1._id);
            parcel$$1 .writeString(dailyTracker$$1.eightPtScale);
            parcel$$1 .writeString(dailyTracker$$1.anchorType);
            // The same identity map is passed on, so an answer already written earlier in this
            // parcel is written only as its key.
            com.draledor.mobile_and.models.DailyTracker.DailyTrackerAnswer$$Parcelable.write(dailyTracker$$1.getDailyTrackerAnswers(), parcel$$1, flags$$0, identityMap$$0);
        }
    }

    public static final android.os.Parcelable.Creator<DailyTracker$$Parcelable> CREATOR = new Creator<DailyTracker$$Parcelable>() {


        public DailyTracker$$Parcelable createFromParcel(Parcel parcel$$1) {
            // Each top-level read starts with an empty map, so keys from one parcel are never
            // matched against objects from another.
            return new DailyTracker$$Parcelable(read(parcel$$1, new IdentityCollection()));
        }


        public DailyTracker$$Parcelable[] newArray(int size) {
            return new DailyTracker$$Parcelable[size];
        }

    }
    ;

    /**
     * Reads the key first. If the key is already complete in the map, the existing instance is
     * returned, which is how shared references come back as one object. If the key is only
     * reserved, that instance is still being built further up the call stack, and reading stops
     * with ParcelerRuntimeException. Otherwise a new tracker is filled in the order write used.
     */
    public static com.draledor.mobile_and.models.DailyTracker.DailyTracker read(android.os.Parcel parcel$$2, org.parceler.IdentityCollection identityMap$$1) {
        int identity$$1 = parcel$$2 .readInt();
        if (identityMap$$1 .containsKey(identity$$1)) {
            if (identityMap$$1 .isReserved(identity$$1)) {
                throw new org.parceler.ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((com.draledor.mobile_and.models.DailyTracker.DailyTracker) identityMap$$1 .get(identity$$1));
        }
        // The slot is reserved and the blank tracker stored before any field is read, so a nested
        // read that meets this same key while fields are still being filled sees it as reserved.
        int temp$$0 = identityMap$$1 .reserve();
        com.draledor.mobile_and.models.DailyTracker.DailyTracker dailyTracker$$2 = new com.draledor.mobile_and.models.DailyTracker.DailyTracker();
        identityMap$$1 .put(temp$$0, dailyTracker$$2);
        dailyTracker$$2.questionId = parcel$$2 .readString();
        dailyTracker$$2.subDomain = parcel$$2 .readString();
        dailyTracker$$2.yPercentage = parcel$$2 .readString();
        dailyTracker$$2.medium = parcel$$2 .readString();
        dailyTracker$$2.clientThingId = parcel$$2 .readString();
        dailyTracker$$2.type = parcel$$2 .readString();
        dailyTracker$$2.questionText = parcel$$2 .readString();
        dailyTracker$$2.uid = parcel$$2 .readString();
        dailyTracker$$2.offline = parcel$$2 .readInt();
        dailyTracker$$2.id = parcel$$2 .readString();
        dailyTracker$$2.anchorMin = parcel$$2 .readString();
        dailyTracker$$2.timestamp = (java.util.Date) parcel$$2 .readSerializable();
        dailyTracker$$2.group = parcel$$2 .readString();
        dailyTracker$$2.xPercentage = parcel$$2 .readString();
        dailyTracker$$2.question = parcel$$2 .readString();
        dailyTracker$$2.image_url = parcel$$2 .readString();
        dailyTracker$$2.isDefinition = parcel$$2 .readInt() == 1;
        dailyTracker$$2.version = parcel$$2 .readString();
        dailyTracker$$2.anchorMax = parcel$$2 .readString();
        dailyTracker$$2.longForm = parcel$$2 .readInt() == 1;
        dailyTracker$$2.scaleType = parcel$$2 .readString();
        dailyTracker$$2.daily = parcel$$2 .readString();
        dailyTracker$$2.domain = parcel$$2 .readString();
        dailyTracker$$2.shortForm = parcel$$2 .readInt() == 1;
        dailyTracker$$2._id = parcel$$2 .readInt();
        dailyTracker$$2.eightPtScale = parcel$$2 .readString();
        dailyTracker$$2.anchorType = parcel$$2 .readString();
        // The setter is used instead of a plain field write. When the answer is not null, it
        // replaces the eightPtScale value just read with the answer's own value; a null answer
        // leaves both fields as they are.
        dailyTracker$$2.setDailyTrackerAnswers(com.draledor.mobile_and.models.DailyTracker.DailyTrackerAnswer$$Parcelable.read(parcel$$2, identityMap$$1));
        // Storing the tracker under the key read from the parcel marks it as complete, so later
        // back-references to that key return this instance.
        identityMap$$1 .put(identity$$1, dailyTracker$$2);
        return dailyTracker$$2;
    }

}
