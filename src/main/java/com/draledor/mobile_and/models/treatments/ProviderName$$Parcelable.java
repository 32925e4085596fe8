/*
 * Parcels a ProviderName, including the Provider it points back to, through Parceler's static
 * write/read pair. For a first-seen name, write emits an int identity and then middle, last, the
 * provider, id, title, suffix, first and full in that order. read takes them in the same sequence.
 * The nested provider goes through the Provider wrapper with the shared IdentityCollection, so a
 * provider already being written as this name's owner is emitted as its identity key only.
 */
package com.draledor.mobile_and.models.treatments;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class ProviderName$$Parcelable
    implements Parcelable, ParcelWrapper<ProviderName>
{

    private ProviderName providerName$$0;
    public static final Parcelable.Creator<ProviderName$$Parcelable> CREATOR = new Parcelable.Creator<ProviderName$$Parcelable>() {

        public ProviderName$$Parcelable createFromParcel(Parcel parcel)
        {
            return new ProviderName$$Parcelable(ProviderName$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public ProviderName$$Parcelable[] newArray(int size)
        {
            return new ProviderName$$Parcelable[size];
        }

    }
;

    public ProviderName$$Parcelable(ProviderName providerName)
    {
        providerName$$0 = providerName;
    }

    public int describeContents()
    {
        return 0;
    }

    public ProviderName getParcel()
    {
        return providerName$$0;
    }

    public void writeToParcel(Parcel parcel, int flags)
    {
        write(providerName$$0, parcel, flags, new IdentityCollection());
    }

    public static void write(ProviderName providerName, Parcel parcel, int flags, IdentityCollection identityMap)
    {
        int reference = identityMap.getKey(providerName);
        if(reference != -1)
        {
            parcel.writeInt(reference);
        } else
        {
            parcel.writeInt(identityMap.put(providerName));
            parcel.writeString(providerName.middle);
            parcel.writeString(providerName.last);
            // When the name was reached from its own Provider, that provider is already in the map
            // and only its key is written here. This stops Provider and ProviderName from writing
            // each other endlessly.
            Provider$$Parcelable.write(providerName.provider, parcel, flags, identityMap);
            parcel.writeInt(providerName.id);
            parcel.writeString(providerName.title);
            parcel.writeString(providerName.suffix);
            parcel.writeString(providerName.first);
            parcel.writeString(providerName.full);
        }
    }

    public static ProviderName read(Parcel parcel, IdentityCollection identityMap)
    {
        int identity = parcel.readInt();
        if(identityMap.containsKey(identity))
        {
            if(identityMap.isReserved(identity))
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            else
                return (ProviderName)identityMap.get(identity);
        } else
        {
            int reservation = identityMap.reserve();
            ProviderName providerName = new ProviderName();
            identityMap.put(reservation, providerName);
            providerName.middle = parcel.readString();
            providerName.last = parcel.readString();
            // When this name is nested inside its provider, reading the provider returns the
            // object already registered for that identity, so name.provider and the outer provider
            // end up the same instance.
            providerName.provider = Provider$$Parcelable.read(parcel, identityMap);
            providerName.id = parcel.readInt();
            providerName.title = parcel.readString();
            providerName.suffix = parcel.readString();
            providerName.first = parcel.readString();
            providerName.full = parcel.readString();
            identityMap.put(identity, providerName);
            return providerName;
        }
    }
}
