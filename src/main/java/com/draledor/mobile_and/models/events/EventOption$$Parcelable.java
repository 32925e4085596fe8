/*
 * Moves an EventOption across an Android Parcel: write emits an identity int followed by the
 * option's fields, and read consumes the same sequence to rebuild it. A shared IdentityCollection
 * lets an option already written or read in the same pass be sent as its identity int alone.
 * CREATOR and writeToParcel are the framework entry points, and each starts a fresh collection.
 */
package com.draledor.mobile_and.models.events;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class EventOption$$Parcelable implements Parcelable, ParcelWrapper<EventOption> {
  private EventOption eventOption$$0;

  public EventOption$$Parcelable(EventOption eventOption$$0) {
    this.eventOption$$0 = eventOption$$0;
  }

  @Override
  public void writeToParcel(Parcel parcel$$0, int flags) {
    write(eventOption$$0, parcel$$0, flags, new IdentityCollection());
  }

  public static void write(EventOption eventOption$$1, Parcel parcel$$1, int flags, IdentityCollection identityMap$$0) {
    // getKey yields -1 for an option not yet seen in this pass; otherwise only its existing key is
    // written, and read resolves that key to the instance it built earlier.
    int identity$$0 = identityMap$$0.getKey(eventOption$$1);
    if (identity$$0 != -1) {
      parcel$$1.writeInt(identity$$0);
    } else {
      parcel$$1.writeInt(identityMap$$0.put(eventOption$$1));
      // Field order here must match read exactly, and booleans go as 1 or 0. parent is not
      // written, so an option read back has parent null.
      parcel$$1.writeInt(eventOption$$1.intensity ? 1 : 0);
      parcel$$1.writeInt(eventOption$$1.note ? 1 : 0);
      parcel$$1.writeInt(eventOption$$1.other ? 1 : 0);
      parcel$$1.writeString(eventOption$$1.subEventTypeID);
      parcel$$1.writeString(eventOption$$1.altText);
      parcel$$1.writeInt(eventOption$$1.rating ? 1 : 0);
      parcel$$1.writeInt(eventOption$$1.id);
      parcel$$1.writeString(eventOption$$1.title);
      parcel$$1.writeInt(eventOption$$1.camera ? 1 : 0);
    }
  }

  @Override
  public EventOption getParcel() {
    return eventOption$$0;
  }

  @Override
  public int describeContents() {
    // 0 because nothing in this parcel is a file descriptor.
    return 0;
  }

  /**
   * If identityMap already knows the leading int, no fields follow and the stored instance is
   * returned. When isReserved also holds, ParcelerRuntimeException is thrown instead of returning.
   */
  public static EventOption read(Parcel parcel$$2, IdentityCollection identityMap$$1) {
    int identity$$1 = parcel$$2.readInt();
    if (identityMap$$1.containsKey(identity$$1)) {
      if (identityMap$$1.isReserved(identity$$1)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (EventOption) identityMap$$1.get(identity$$1);
    }
    // The new instance is registered under a reserved key before its fields are read, and only
    // registered under the parcel's identity after all fields are read.
    int key$$1 = identityMap$$1.reserve();
    EventOption eventOption$$2 = new EventOption();
    identityMap$$1.put(key$$1, eventOption$$2);
    eventOption$$2.intensity = parcel$$2.readInt() == 1;
    eventOption$$2.note = parcel$$2.readInt() == 1;
    eventOption$$2.other = parcel$$2.readInt() == 1;
    eventOption$$2.subEventTypeID = parcel$$2.readString();
    eventOption$$2.altText = parcel$$2.readString();
    eventOption$$2.rating = parcel$$2.readInt() == 1;
    eventOption$$2.id = parcel$$2.readInt();
    eventOption$$2.title = parcel$$2.readString();
    eventOption$$2.camera = parcel$$2.readInt() == 1;
    identityMap$$1.put(identity$$1, eventOption$$2);
    return eventOption$$2;
  }

  public static final Creator<EventOption$$Parcelable> CREATOR = new Creator<EventOption$$Parcelable>() {
    @Override
    public EventOption$$Parcelable createFromParcel(Parcel parcel$$3) {
      return new EventOption$$Parcelable(read(parcel$$3, new IdentityCollection()));
    }

    @Override
    public EventOption$$Parcelable[] newArray(int size) {
      return new EventOption$$Parcelable[size];
    }
  };
}
