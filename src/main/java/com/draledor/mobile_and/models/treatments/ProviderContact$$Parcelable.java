/*
 * Parcels a ProviderContact as an int identity followed, for a first-seen contact, by its phone
 * and then its email. The phone is delegated to the Phone wrapper with the same
 * IdentityCollection. As a result, a Phone shared by several contacts in one parcel is written
 * once and read back as one instance. Provider's wrapper calls write and read here for its contact
 * field.
 */
package com.draledor.mobile_and.models.treatments;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class ProviderContact$$Parcelable
    implements Parcelable, ParcelWrapper<ProviderContact>
{

    private ProviderContact providerContact$$0;
    public static final Parcelable.Creator<ProviderContact$$Parcelable> CREATOR = new Parcelable.Creator<ProviderContact$$Parcelable>() {

        public ProviderContact$$Parcelable createFromParcel(Parcel parcel)
        {
            return new ProviderContact$$Parcelable(ProviderContact$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public ProviderContact$$Parcelable[] newArray(int size)
        {
            return new ProviderContact$$Parcelable[size];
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

    public void writeToParcel(Parcel parcel, int flags)
    {
        write(providerContact$$0, parcel, flags, new IdentityCollection());
    }

    public static void write(ProviderContact providerContact, Parcel parcel, int flags, IdentityCollection identityMap)
    {
        int reference = identityMap.getKey(providerContact);
        if(reference != -1)
        {
            parcel.writeInt(reference);
        } else
        {
            parcel.writeInt(identityMap.put(providerContact));
            // Phone goes before email and read mirrors this order; changing either side alone
            // would misalign every later value in the parcel.
            Phone$$Parcelable.write(providerContact.phone, parcel, flags, identityMap);
            parcel.writeString(providerContact.email);
        }
    }

    public static ProviderContact read(Parcel parcel, IdentityCollection identityMap)
    {
        int identity = parcel.readInt();
        if(identityMap.containsKey(identity))
        {
            if(identityMap.isReserved(identity))
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            else
                return (ProviderContact)identityMap.get(identity);
        } else
        {
            // Reserving and registering the contact before reading the nested phone keeps identity
            // numbering in step with the order put was called during write.
            int reservation = identityMap.reserve();
            ProviderContact providerContact = new ProviderContact();
            identityMap.put(reservation, providerContact);
            providerContact.phone = Phone$$Parcelable.read(parcel, identityMap);
            providerContact.email = parcel.readString();
            identityMap.put(identity, providerContact);
            return providerContact;
        }
    }
}
