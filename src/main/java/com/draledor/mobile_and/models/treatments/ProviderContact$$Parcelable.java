package com.draledor.mobile_and.models.treatments;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.a_2;
import org.parceler.c;
import org.parceler.d;

/**
 * Parcel wrapper for ProviderContact. The nested phone is written first, then email, and read
 * takes them in that order.
 */
public class ProviderContact$$Parcelable
    implements Parcelable, c<ProviderContact>
{

    private ProviderContact providerContact$$0;
    public static final Parcelable.Creator<ProviderContact$$Parcelable> CREATOR = new Parcelable.Creator<ProviderContact$$Parcelable>() {

        public ProviderContact$$Parcelable createFromParcel(Parcel parcel)
        {
            return new ProviderContact$$Parcelable(ProviderContact$$Parcelable.read(parcel, new a_2()));
        }

        public ProviderContact$$Parcelable[] newArray(int i)
        {
            return new ProviderContact$$Parcelable[i];
        }

    }
;

    public ProviderContact$$Parcelable(ProviderContact providerContact)
    {
        providerContact$$0 = providerContact;
    }

    public int describeContents()
    {
        return 0;
    }

    public ProviderContact getParcel()
    {
        return providerContact$$0;
    }

    public void writeToParcel(Parcel parcel, int i)
    {
        write(providerContact$$0, parcel, i, new a_2());
    }

    public static void write(ProviderContact providerContact, Parcel parcel, int i, a_2 identityMap)
    {
        // When reference is not -1, only that int is written. The phone and email are then absent
        // from the parcel.
        int reference = identityMap.b(providerContact);
        if(reference != -1)
        {
            parcel.writeInt(reference);
        } else
        {
            parcel.writeInt(identityMap.a(providerContact));
            // The phone's own identity int and fields are written inline here.
            Phone$$Parcelable.write(providerContact.phone, parcel, i, identityMap);
            parcel.writeString(providerContact.email);
        }
    }

    public static ProviderContact read(Parcel parcel, a_2 identityMap)
    {
        int identity = parcel.readInt();
        if(identityMap.a(identity))
        {
            if(identityMap.b(identity))
                throw new d("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            else
                return (ProviderContact)identityMap.c(identity);
        } else
        {
            int reservation = identityMap.a();
            ProviderContact providerContact = new ProviderContact();
            // Done before the phone is read. The final call after email records the complete
            // object under identity.
            identityMap.a(reservation, providerContact);
            providerContact.phone = Phone$$Parcelable.read(parcel, identityMap);
            providerContact.email = parcel.readString();
            identityMap.a(identity, providerContact);
            return providerContact;
        }
    }
}
