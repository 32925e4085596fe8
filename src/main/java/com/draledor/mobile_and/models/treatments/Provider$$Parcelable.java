/*
 * Parcels a Provider together with its nested contact and name through Parceler's static
 * write/read pair. For a first-seen provider, write sends an int identity and then fourteen values
 * in a fixed order. It hands contact to the ProviderContact wrapper and name to the ProviderName
 * wrapper, passing the same IdentityCollection, and read consumes the values in exactly that
 * order. Because ProviderName writes its provider back, the shared map turns that back-reference
 * into a bare int key rather than writing the provider again.
 */
package com.draledor.mobile_and.models.treatments;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Provider$$Parcelable
    implements Parcelable, ParcelWrapper<Provider>
{

    private Provider provider$$0;
    public static final Parcelable.Creator<Provider$$Parcelable> CREATOR = new Parcelable.Creator<Provider$$Parcelable>() {

        public Provider$$Parcelable createFromParcel(Parcel parcel)
        {
            return new Provider$$Parcelable(Provider$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public Provider$$Parcelable[] newArray(int size)
        {
            return new Provider$$Parcelable[size];
        }

    }
;

    public Provider$$Parcelable(Provider provider)
    {
        provider$$0 = provider;
    }

    public int describeContents()
    {
        return 0;
    }

    public Provider getParcel()
    {
        return provider$$0;
    }

    public void writeToParcel(Parcel parcel, int flags)
    {
        write(provider$$0, parcel, flags, new IdentityCollection());
    }

    public static void write(Provider provider, Parcel parcel, int flags, IdentityCollection identityMap)
    {
        int reference = identityMap.getKey(provider);
        if(reference != -1)
        {
            parcel.writeInt(reference);
        } else
        {
            // put assigns this provider its identity before its fields go out. When the nested
            // name's provider is this same object, the getKey lookup there finds it and writes
            // only the key, ending the recursion.
            parcel.writeInt(identityMap.put(provider));
            parcel.writeString(provider.source);
            parcel.writeString(provider.clientThingId);
            parcel.writeString(provider.type);
            parcel.writeString(provider.version);
            parcel.writeString(provider.uid);
            parcel.writeInt(provider.offline);
            parcel.writeString(provider.phone);
            parcel.writeString(provider.providerId);
            // Order here is part of the format: each line must match the read at the same position
            // below, or every later value lands in the wrong field.
            ProviderContact$$Parcelable.write(provider.contact, parcel, flags, identityMap);
            parcel.writeString(provider.organization);
            ProviderName$$Parcelable.write(provider.name, parcel, flags, identityMap);
            parcel.writeInt(provider.id);
            parcel.writeString(provider.personType);
            parcel.writeString(provider.email);
        }
    }

    public static Provider read(Parcel parcel, IdentityCollection identityMap)
    {
        int identity = parcel.readInt();
        if(identityMap.containsKey(identity))
        {
            if(identityMap.isReserved(identity))
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            else
                return (Provider)identityMap.get(identity);
        } else
        {
            int reservation = identityMap.reserve();
            Provider provider = new Provider();
            // The provider is registered under its reservation before the nested reads, so the
            // name's back-reference can resolve to this object while its remaining fields are
            // still unread.
            identityMap.put(reservation, provider);
            provider.source = parcel.readString();
            provider.clientThingId = parcel.readString();
            provider.type = parcel.readString();
            provider.version = parcel.readString();
            provider.uid = parcel.readString();
            provider.offline = parcel.readInt();
            provider.phone = parcel.readString();
            provider.providerId = parcel.readString();
            provider.contact = ProviderContact$$Parcelable.read(parcel, identityMap);
            provider.organization = parcel.readString();
            provider.name = ProviderName$$Parcelable.read(parcel, identityMap);
            provider.id = parcel.readInt();
            provider.personType = parcel.readString();
            provider.email = parcel.readString();
            // Stores the finished provider under the identity read from the parcel, so later
            // references to it in this parcel return the same instance.
            identityMap.put(identity, provider);
            return provider;
        }
    }
}
