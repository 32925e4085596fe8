/*
 * Serializes a CalendarSync into an Android Parcel and rebuilds it through Parceler's identity
 * tracking. writeToParcel and the CREATOR each start a fresh IdentityCollection and call the
 * static write or read. Other generated wrappers can call those same methods with a shared map.
 * The first value written is an int identity. The three fields follow only the first time an
 * instance is seen, in the order appointmentID, nativeCalendarID, id, and read must consume them
 * in that same order.
 */
package com.draledor.mobile_and.models.treatments;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class CalendarSync$$Parcelable
    implements Parcelable, ParcelWrapper<CalendarSync>
{

    private CalendarSync calendarSync$$0;
    public static final Parcelable.Creator<CalendarSync$$Parcelable> CREATOR = new Parcelable.Creator<CalendarSync$$Parcelable>() {

        public CalendarSync$$Parcelable createFromParcel(Parcel parcel)
        {
            // Called by the framework to rebuild the wrapper; the new IdentityCollection means
            // identities are resolved only within this one parcel.
            return new CalendarSync$$Parcelable(CalendarSync$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public CalendarSync$$Parcelable[] newArray(int size)
        {
            return new CalendarSync$$Parcelable[size];
        }

    }
;

    public CalendarSync$$Parcelable(CalendarSync calendarSync)
    {
        calendarSync$$0 = calendarSync;
    }

    public int describeContents()
    {
        return 0;
    }

    public CalendarSync getParcel()
    {
        return calendarSync$$0;
    }

    public void writeToParcel(Parcel parcel, int flags)
    {
        write(calendarSync$$0, parcel, flags, new IdentityCollection());
    }

    public static void write(CalendarSync calendarSync, Parcel parcel, int flags, IdentityCollection identityMap)
    {
        // getKey gives -1 for an instance this map has not written yet, so a repeated instance is
        // written as its int key alone.
        int reference = identityMap.getKey(calendarSync);
        if(reference != -1)
        {
            parcel.writeInt(reference);
        } else
        {
            parcel.writeInt(identityMap.put(calendarSync));
            parcel.writeString(calendarSync.appointmentID);
            parcel.writeLong(calendarSync.nativeCalendarID);
            parcel.writeInt(calendarSync.id);
        }
    }

    public static CalendarSync read(Parcel parcel, IdentityCollection identityMap)
    {
        int identity = parcel.readInt();
        if(identityMap.containsKey(identity))
        {
            if(identityMap.isReserved(identity))
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            else
                return (CalendarSync)identityMap.get(identity);
        } else
        {
            // Registering the new object under its reservation before reading its fields lets a
            // later read of the same identity in this parcel return this instance instead of
            // building another.
            int reservation = identityMap.reserve();
            CalendarSync calendarSync = new CalendarSync();
            identityMap.put(reservation, calendarSync);
            calendarSync.appointmentID = parcel.readString();
            calendarSync.nativeCalendarID = parcel.readLong();
            calendarSync.id = parcel.readInt();
            identityMap.put(identity, calendarSync);
            return calendarSync;
        }
    }
}
