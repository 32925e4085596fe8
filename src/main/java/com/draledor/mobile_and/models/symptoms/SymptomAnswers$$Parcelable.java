/*
 * Writes a SymptomAnswers into a Parcel as an int handle followed by its five strings, and reads
 * the same sequence back. Symptom's parcel code calls the static write and read with its own
 * IdentityCollection, so answers nested in a symptom use the handle space of the parcel around
 * them. writeToParcel and CREATOR start a fresh collection when answers are parcelled on their
 * own. The string order (intensity, context, dailyAnswer, frequency, quality) must stay the same
 * in write and read.
 */
package com.draledor.mobile_and.models.symptoms;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class SymptomAnswers$$Parcelable implements Parcelable, ParcelWrapper<SymptomAnswers> {
    private SymptomAnswers answers;

    public SymptomAnswers$$Parcelable(SymptomAnswers symptomAnswers$$0) {
        answers = symptomAnswers$$0;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(answers, parcel, flags, new IdentityCollection());
    }

    public static void write(SymptomAnswers symptomAnswers, Parcel parcel, int flags, IdentityCollection identity) {
        int handle = identity.getKey(symptomAnswers);
        // When getKey returns anything but -1, only the int is written and no string fields follow.
        if (handle != -1) {
            parcel.writeInt(handle);
        } else {
            // The key that put returns is the handle read takes in first, and later writes of this
            // same object put out only that key.
            parcel.writeInt(identity.put(symptomAnswers));
            parcel.writeString(symptomAnswers.intensity);
            parcel.writeString(symptomAnswers.context);
            parcel.writeString(symptomAnswers.dailyAnswer);
            parcel.writeString(symptomAnswers.frequency);
            parcel.writeString(symptomAnswers.quality);
        }
    }

    public SymptomAnswers getParcel() {
        return answers;
    }

    public static final Parcelable.Creator<SymptomAnswers$$Parcelable> CREATOR = new Parcelable.Creator<SymptomAnswers$$Parcelable>() {
        public SymptomAnswers$$Parcelable createFromParcel(Parcel parcel) {
            // A fresh IdentityCollection per top-level parcel keeps handles from leaking between parcels.
            return new SymptomAnswers$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public SymptomAnswers$$Parcelable[] newArray(int size) {
            return new SymptomAnswers$$Parcelable[size];
        }
    };

    /**
     * A handle that is already present returns the stored instance. Otherwise a new object is
     * reserved, stored, and filled from the five strings in write order.
     */
    public static SymptomAnswers read(Parcel parcel, IdentityCollection identity) {
        int handle = parcel.readInt();
        if (identity.containsKey(handle)) {
            if (identity.isReserved(handle)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (SymptomAnswers) identity.get(handle);
        }
        int reservation = identity.reserve();
        SymptomAnswers symptomAnswers = new SymptomAnswers();
        identity.put(reservation, symptomAnswers);
        symptomAnswers.intensity = parcel.readString();
        symptomAnswers.context = parcel.readString();
        symptomAnswers.dailyAnswer = parcel.readString();
        symptomAnswers.frequency = parcel.readString();
        symptomAnswers.quality = parcel.readString();
        // Stored again under the stream's handle, so later back-references resolve to this object.
        identity.put(handle, symptomAnswers);
        return symptomAnswers;
    }
}
