/*
 * Writes a Phone into a Parcel and reads it back with Parceler, wrapping one instance for the
 * Android framework. write emits an int identity and then, for an unseen instance, number followed
 * by id. read takes the int and either returns the instance already registered under it or builds
 * a new Phone from the same two strings in the same order. The contact wrapper calls these static
 * methods with its own shared IdentityCollection.
 */
package com.draledor.mobile_and.models.treatments;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Phone$$Parcelable
    implements Parcelable, ParcelWrapper<Phone>
{

    private Phone phone$$0;
    public static final Parcelable.Creator<Phone$$Parcelable> CREATOR = new Parcelable.Creator<Phone$$Parcelable>() {

        public Phone$$Parcelable createFromParcel(Parcel parcel)
        {
            return new Phone$$Parcelable(Phone$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public Phone$$Parcelable[] newArray(int size)
        {
            return new Phone$$Parcelable[size];
        }

    }
;

    public Phone$$Parcelable(Phone phone)
    {
        phone$$0 = phone;
    }

    public int describeContents()
    {
        return 0;
    }

    public Phone getParcel()
    {
        return phone$$0;
    }

    public void writeToParcel(Parcel parcel, int flags)
    {
        write(phone$$0, parcel, flags, new IdentityCollection());
    }

    public static void write(Phone phone, Parcel parcel, int flags, IdentityCollection identityMap)
    {
        // -1 means this map has not written the phone yet; otherwise only its key goes out, and
        // the reader resolves it to the shared instance.
        int reference = identityMap.getKey(phone);
        if(reference != -1)
        {
            parcel.writeInt(reference);
        } else
        {
            parcel.writeInt(identityMap.put(phone));
            parcel.writeString(phone.number);
            parcel.writeString(phone.id);
        }
    }

    public static Phone read(Parcel parcel, IdentityCollection identityMap)
    {
        int identity = parcel.readInt();
        if(identityMap.containsKey(identity))
        {
            // An identity still marked reserved stops the read with an exception instead of
            // returning an unfinished object.
            if(identityMap.isReserved(identity))
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            else
                return (Phone)identityMap.get(identity);
        } else
        {
            int reservation = identityMap.reserve();
            Phone phone = new Phone();
            identityMap.put(reservation, phone);
            phone.number = parcel.readString();
            phone.id = parcel.readString();
            identityMap.put(identity, phone);
            return phone;
        }
    }
}
