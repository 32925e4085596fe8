/*
 * Carries an ObservationTimer through an Android Parcel using Parceler's identity tracking.
 * writeToParcel and CREATOR each start a fresh IdentityCollection and hand it to the static write
 * or read. Those two methods must handle the same fields in exactly the same order and encoding.
 * Every object is preceded by an int identity, so a repeated instance is written only as that
 * identity and read back as the already-built object.
 */
package com.draledor.mobile_and.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class ObservationTimer$$Parcelable
    implements Parcelable, ParcelWrapper<ObservationTimer>
{

    public ObservationTimer$$Parcelable(ObservationTimer observationtimer)
    {
        observationTimer$$0 = observationtimer;
    }

    public int describeContents()
    {
        return 0;
    }

    public ObservationTimer getParcel()
    {
        return observationTimer$$0;
    }

    public void writeToParcel(Parcel parcel, int flags)
    {
        write(observationTimer$$0, parcel, flags, new IdentityCollection());
    }

    /**
     * CREATOR is the static field Android looks up to rebuild the wrapper from a Parcel.
     */
    public static final Parcelable.Creator<ObservationTimer$$Parcelable> CREATOR = new Parcelable.Creator<ObservationTimer$$Parcelable>() {

        public ObservationTimer$$Parcelable createFromParcel(Parcel parcel)
        {
            return new ObservationTimer$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public ObservationTimer$$Parcelable[] newArray(int size)
        {
            return new ObservationTimer$$Parcelable[size];
        }

    }
;
    private ObservationTimer observationTimer$$0;

    public static ObservationTimer read(Parcel parcel, IdentityCollection identityMap)
    {
        int identity = parcel.readInt();
        // A known identity that is still reserved means the object is only partly built, which
        // signals a reference loop, so the read throws. A known identity that is not reserved
        // returns the shared instance.
        if(identityMap.containsKey(identity))
        {
            if(identityMap.isReserved(identity))
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            else
                return (ObservationTimer)identityMap.get(identity);
        }
        // The new object is registered under a reserved slot before its fields are read, so any
        // reference back to it during those reads is caught as a loop.
        int reservedIdentity = identityMap.reserve();
        ObservationTimer observationtimer = new ObservationTimer();
        identityMap.put(reservedIdentity, observationtimer);
        observationtimer.offline = parcel.readInt() == 1;
        observationtimer.uid = parcel.readString();
        observationtimer.eventTypeID = parcel.readString();
        observationtimer.isCurrent = parcel.readInt() == 1;
        Long elapsedTime;
        // Mirrors write: a marker of -1 means null; otherwise a long value follows.
        if(parcel.readInt() < 0)
            elapsedTime = null;
        else
            elapsedTime = parcel.readLong();
        observationtimer.elaspedTime = elapsedTime;
        observationtimer.appBackgroundTimestamp = (Date)parcel.readSerializable();
        observationtimer.id = parcel.readInt();
        observationtimer.clientThingId = parcel.readString();
        observationtimer.type = parcel.readString();
        observationtimer.timestamp = (Date)parcel.readSerializable();
        // Registering the object under the identity read from the parcel lets later occurrences of
        // that identity resolve to this same object.
        identityMap.put(identity, observationtimer);
        return observationtimer;
    }

    public static void write(ObservationTimer observationtimer, Parcel parcel, int flags, IdentityCollection identityMap)
    {
        // getKey returns -1 for an object not yet written in this pass.
        int existingIdentity = identityMap.getKey(observationtimer);
        if(existingIdentity != -1)
        {
            parcel.writeInt(existingIdentity);
            return;
        }
        // put assigns a new identity, which is written before the fields so read can register the
        // object.
        parcel.writeInt(identityMap.put(observationtimer));
        parcel.writeInt(observationtimer.offline ? 1 : 0);
        parcel.writeString(observationtimer.uid);
        parcel.writeString(observationtimer.eventTypeID);
        parcel.writeInt(observationtimer.isCurrent ? 1 : 0);
        // For example, an elaspedTime of 90000 writes 1 and then 90000, while null writes only -1.
        if(observationtimer.elaspedTime == null)
        {
            parcel.writeInt(-1);
        } else
        {
            parcel.writeInt(1);
            parcel.writeLong(observationtimer.elaspedTime);
        }
        // Dates go through Java serialization, which also accepts null.
        parcel.writeSerializable(observationtimer.appBackgroundTimestamp);
        parcel.writeInt(observationtimer.id);
        parcel.writeString(observationtimer.clientThingId);
        parcel.writeString(observationtimer.type);
        parcel.writeSerializable(observationtimer.timestamp);
    }
}
