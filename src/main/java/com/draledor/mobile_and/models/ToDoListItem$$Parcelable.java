package com.draledor.mobile_and.models;

import android.os.Parcel;

import org.parceler.IdentityCollection;

public class ToDoListItem$$Parcelable
    implements android.os.Parcelable, org.parceler.ParcelWrapper<com.draledor.mobile_and.models.ToDoListItem>
{

    private com.draledor.mobile_and.models.ToDoListItem toDoListItem;

    public ToDoListItem$$Parcelable(com.draledor.mobile_and.models.ToDoListItem toDoListItem$$2) {
        toDoListItem = toDoListItem$$2;
    }

    public int describeContents() {
        return  0;
    }

    public com.draledor.mobile_and.models.ToDoListItem getParcel() {
        return toDoListItem;
    }

    public void writeToParcel(android.os.Parcel parcel$$0, int flags) {
        write(toDoListItem, parcel$$0, flags, new org.parceler.IdentityCollection());
    }

    /**
     * Writes only the existing key when this item was already written to the parcel. Otherwise it
     * writes a new key from put, then every field.
     */
    public static void write(com.draledor.mobile_and.models.ToDoListItem toDoListItem$$1, android.os.Parcel parcel$$1, int flags$$0, org.parceler.IdentityCollection identityMap$$0) {
        int identity$$0 = identityMap$$0 .getKey(toDoListItem$$1);
        if (identity$$0 != -1) {
            parcel$$1 .writeInt(identity$$0);
        } else {
            parcel$$1 .writeInt(identityMap$$0 .put(toDoListItem$$1));
            parcel$$1 .writeString(toDoListItem$$1.uid);
            parcel$$1 .writeString(toDoListItem$$1.scaleType);
            parcel$$1 .writeString(toDoListItem$$1.subtitle);
            // due_now and completed travel as 1 or 0, and read treats only 1 as true.
            parcel$$1 .writeInt((toDoListItem$$1.due_now)?1:0);
            parcel$$1 .writeInt(toDoListItem$$1._id);
            parcel$$1 .writeString(toDoListItem$$1.id);
            parcel$$1 .writeInt((toDoListItem$$1.completed)?1:0);
            parcel$$1 .writeString(toDoListItem$$1.title);
            // The nested platforms object uses the same identity map, so a platforms instance
            // shared with another object in this parcel is written once.
            com.draledor.mobile_and.models.DevicePlatforms$$Parcelable.write(toDoListItem$$1.platforms, parcel$$1, flags$$0, identityMap$$0);
            parcel$$1 .writeString(toDoListItem$$1.imageLocation);
        }
    }

    public static final android.os.Parcelable.Creator<ToDoListItem$$Parcelable> CREATOR = new Creator<ToDoListItem$$Parcelable>() {


        public ToDoListItem$$Parcelable createFromParcel(Parcel parcel$$1) {
            return new ToDoListItem$$Parcelable(read(parcel$$1, new IdentityCollection()));
        }


        public ToDoListItem$$Parcelable[] newArray(int size) {
            return new ToDoListItem$$Parcelable[size];
        }

    }
    ;

    /**
     * The key read first either returns an already complete instance, throws for a key still
     * reserved higher up the call stack, or starts a new item whose fields are read in write's
     * order.
     */
    public static com.draledor.mobile_and.models.ToDoListItem read(android.os.Parcel parcel$$2, org.parceler.IdentityCollection identityMap$$1) {
        int identity$$1 = parcel$$2 .readInt();
        if (identityMap$$1 .containsKey(identity$$1)) {
            if (identityMap$$1 .isReserved(identity$$1)) {
                throw new org.parceler.ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((com.draledor.mobile_and.models.ToDoListItem) identityMap$$1 .get(identity$$1));
        }
        // The placeholder registration before fields are read lets the isReserved check catch a
        // self-reference.
        int temp$$0 = identityMap$$1 .reserve();
        com.draledor.mobile_and.models.ToDoListItem toDoListItem$$2 = new com.draledor.mobile_and.models.ToDoListItem();
        identityMap$$1 .put(temp$$0, toDoListItem$$2);
        toDoListItem$$2.uid = parcel$$2 .readString();
        toDoListItem$$2.scaleType = parcel$$2 .readString();
        toDoListItem$$2.subtitle = parcel$$2 .readString();
        toDoListItem$$2.due_now = parcel$$2 .readInt() == 1;
        toDoListItem$$2._id = parcel$$2 .readInt();
        toDoListItem$$2.id = parcel$$2 .readString();
        toDoListItem$$2.completed = parcel$$2 .readInt() == 1;
        toDoListItem$$2.title = parcel$$2 .readString();
        // Platforms is read at the same position write used it, before imageLocation; moving
        // either call would shift every later value.
        toDoListItem$$2.platforms = com.draledor.mobile_and.models.DevicePlatforms$$Parcelable.read(parcel$$2, identityMap$$1);
        toDoListItem$$2.imageLocation = parcel$$2 .readString();
        // Registering the finished item under the parcel's key lets later back-references resolve
        // to it.
        identityMap$$1 .put(identity$$1, toDoListItem$$2);
        return toDoListItem$$2;
    }

}
