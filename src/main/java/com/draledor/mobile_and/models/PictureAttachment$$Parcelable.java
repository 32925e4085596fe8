/*
 * Carries a PictureAttachment through an Android Parcel with Parceler's identity tracking. write
 * and read must handle assetTitle, id, assetUrl and assetType in this exact order. An int identity
 * comes before each object, so a repeated instance is written once and later referenced by that
 * identity.
 */
package com.draledor.mobile_and.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class PictureAttachment$$Parcelable
    implements Parcelable, ParcelWrapper<PictureAttachment>
{

    public PictureAttachment$$Parcelable(PictureAttachment pictureattachment)
    {
        pictureAttachment$$0 = pictureattachment;
    }

    public int describeContents()
    {
        return 0;
    }

    public PictureAttachment getParcel()
    {
        return pictureAttachment$$0;
    }

    public void writeToParcel(Parcel parcel, int flags)
    {
        write(pictureAttachment$$0, parcel, flags, new IdentityCollection());
    }

    /**
     * Android rebuilds the wrapper through this CREATOR, starting a fresh IdentityCollection for
     * each parcel.
     */
    public static final Parcelable.Creator<PictureAttachment$$Parcelable> CREATOR = new Parcelable.Creator<PictureAttachment$$Parcelable>() {

        public PictureAttachment$$Parcelable createFromParcel(Parcel parcel)
        {
            return new PictureAttachment$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public PictureAttachment$$Parcelable[] newArray(int size)
        {
            return new PictureAttachment$$Parcelable[size];
        }

    }
;
    private PictureAttachment pictureAttachment$$0;

    public static PictureAttachment read(Parcel parcel, IdentityCollection identityMap)
    {
        int identity = parcel.readInt();
        // A reserved identity means the object is still being built, which signals a loop. Any
        // other known identity returns the existing instance.
        if(identityMap.containsKey(identity))
        {
            if(identityMap.isReserved(identity))
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            else
                return (PictureAttachment)identityMap.get(identity);
        }
        // Registering before the fields are read is what lets the reserved check above detect
        // self-references.
        int reservedIdentity = identityMap.reserve();
        PictureAttachment pictureattachment = new PictureAttachment();
        identityMap.put(reservedIdentity, pictureattachment);
        pictureattachment.assetTitle = parcel.readString();
        pictureattachment.id = parcel.readInt();
        pictureattachment.assetUrl = parcel.readString();
        pictureattachment.assetType = parcel.readString();
        // Registering under the parcel's identity lets later references resolve to this same
        // object.
        identityMap.put(identity, pictureattachment);
        return pictureattachment;
    }

    public static void write(PictureAttachment pictureattachment, Parcel parcel, int flags, IdentityCollection identityMap)
    {
        // -1 marks an object not yet written in this pass; otherwise only its identity is written.
        int existingIdentity = identityMap.getKey(pictureattachment);
        if(existingIdentity != -1)
        {
            parcel.writeInt(existingIdentity);
            return;
        }
        // The new identity goes first so read can register the object before reading its fields.
        parcel.writeInt(identityMap.put(pictureattachment));
        parcel.writeString(pictureattachment.assetTitle);
        parcel.writeInt(pictureattachment.id);
        parcel.writeString(pictureattachment.assetUrl);
        parcel.writeString(pictureattachment.assetType);
    }
}
