/*
 * Moves a Journal across an Android Parcel. write emits an identity int, then the journal's
 * strings, ints and nested assessment objects, then two length-prefixed lists; read consumes them
 * in the same order to rebuild it. Nested objects and list items go through their own Parcelable
 * classes with the same IdentityCollection, so an instance reached twice in one pass is written
 * once and later referenced by its key. CREATOR and writeToParcel each start a fresh collection.
 */
package com.draledor.mobile_and.models.journals;

import android.os.Parcel;
import android.os.Parcelable;

import com.draledor.mobile_and.models.AssessmentCreationTime$$Parcelable;
import com.draledor.mobile_and.models.AssessmentUpdateTime$$Parcelable;
import com.draledor.mobile_and.models.AuditTrail$$Parcelable;
import com.draledor.mobile_and.models.EventLocation$$Parcelable;
import com.draledor.mobile_and.models.PictureAttachment;
import com.draledor.mobile_and.models.PictureAttachment$$Parcelable;
import com.draledor.mobile_and.models.RelatedItem;
import com.draledor.mobile_and.models.RelatedItem$$Parcelable;

import java.util.ArrayList;
import java.util.Date;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Journal$$Parcelable implements Parcelable, ParcelWrapper<Journal> {
  private Journal journal$$0;

  public Journal$$Parcelable(Journal journal$$0) {
    this.journal$$0 = journal$$0;
  }

  @Override
  public void writeToParcel(Parcel parcel$$0, int flags) {
    write(journal$$0, parcel$$0, flags, new IdentityCollection());
  }

  public static void write(Journal journal$$1, Parcel parcel$$1, int flags, IdentityCollection identityMap$$0) {
    // -1 means this journal was not yet written in this pass; any other key is written alone and
    // no fields follow.
    int identity$$0 = identityMap$$0.getKey(journal$$1);
    if (identity$$0 != -1) {
      parcel$$1.writeInt(identity$$0);
    } else {
      // From here on, every write must have a matching read at the same position in read, or all
      // later fields shift.
      parcel$$1.writeInt(identityMap$$0.put(journal$$1));
      parcel$$1.writeString(journal$$1.note);
      parcel$$1.writeString(journal$$1.authorName);
      parcel$$1.writeString(journal$$1.authorId);
      parcel$$1.writeString(journal$$1.type);
      // Nested writers share identityMap, so a time or AuditTrail object reached again in this
      // parcel is written once.
      AssessmentUpdateTime$$Parcelable.write(journal$$1.assessmentUpdateTime, parcel$$1, flags, identityMap$$0);
      parcel$$1.writeString(journal$$1.content);
      AuditTrail$$Parcelable.write(journal$$1.auditTrail, parcel$$1, flags, identityMap$$0);
      parcel$$1.writeString(journal$$1.tags);
      AssessmentCreationTime$$Parcelable.write(journal$$1.assessmentCreationTime, parcel$$1, flags, identityMap$$0);
      EventLocation$$Parcelable.write(journal$$1.eventLocation, parcel$$1, flags, identityMap$$0);
      parcel$$1.writeString(journal$$1.source);
      parcel$$1.writeString(journal$$1.clientThingId);
      parcel$$1.writeString(journal$$1.version);
      parcel$$1.writeString(journal$$1.uid);
      parcel$$1.writeInt(journal$$1.offline);
      parcel$$1.writeString(journal$$1.imageUri);
      // deleted travels as 1 or 0, and read treats only 1 as true.
      parcel$$1.writeInt(journal$$1.deleted ? 1 : 0);
      parcel$$1.writeInt(journal$$1._id);
      parcel$$1.writeString(journal$$1.id);
      // writeSerializable lets a null timestamp travel and come back as null.
      parcel$$1.writeSerializable(journal$$1.timestamp);
      // A list is sent as its size and then its items, with -1 marking null: null gives -1, an
      // empty list gives 0, and three items give 3 followed by three item records, so read can
      // tell null from empty.
      if (journal$$1.getRelatedIds() == null) {
        parcel$$1.writeInt(-1);
      } else {
        parcel$$1.writeInt(journal$$1.getRelatedIds().size());
        for (RelatedItem relatedItem$$0 : journal$$1.getRelatedIds()) {
          RelatedItem$$Parcelable.write(relatedItem$$0, parcel$$1, flags, identityMap$$0);
        }
      }
      if (journal$$1.getAssets() == null) {
        parcel$$1.writeInt(-1);
      } else {
        parcel$$1.writeInt(journal$$1.getAssets().size());
        for (PictureAttachment pictureAttachment$$0 : journal$$1.getAssets()) {
          PictureAttachment$$Parcelable.write(pictureAttachment$$0, parcel$$1, flags, identityMap$$0);
        }
      }
    }
  }

  @Override
  public Journal getParcel() {
    return journal$$0;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static Journal read(Parcel parcel$$2, IdentityCollection identityMap$$1) {
    int identity$$1 = parcel$$2.readInt();
    // If the map already knows this int, no fields follow and the earlier instance is returned.
    // When isReserved also holds, ParcelerRuntimeException is thrown instead.
    if (identityMap$$1.containsKey(identity$$1)) {
      if (identityMap$$1.isReserved(identity$$1)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (Journal) identityMap$$1.get(identity$$1);
    }
    // The journal is registered under a reserved key first, and under the parcel's identity only
    // at the end, after every field and list has been read.
    int key$$1 = identityMap$$1.reserve();
    Journal journal$$2 = new Journal();
    identityMap$$1.put(key$$1, journal$$2);
    journal$$2.note = parcel$$2.readString();
    journal$$2.authorName = parcel$$2.readString();
    journal$$2.authorId = parcel$$2.readString();
    journal$$2.type = parcel$$2.readString();
    journal$$2.assessmentUpdateTime = AssessmentUpdateTime$$Parcelable.read(parcel$$2, identityMap$$1);
    journal$$2.content = parcel$$2.readString();
    // Assigns the field directly instead of calling setAuditTrail, so authorId, authorName and
    // assessmentUpdateTime keep the values read from the parcel rather than being derived from the
    // trail.
    journal$$2.auditTrail = AuditTrail$$Parcelable.read(parcel$$2, identityMap$$1);
    journal$$2.tags = parcel$$2.readString();
    journal$$2.assessmentCreationTime = AssessmentCreationTime$$Parcelable.read(parcel$$2, identityMap$$1);
    journal$$2.eventLocation = EventLocation$$Parcelable.read(parcel$$2, identityMap$$1);
    journal$$2.source = parcel$$2.readString();
    journal$$2.clientThingId = parcel$$2.readString();
    journal$$2.version = parcel$$2.readString();
    journal$$2.uid = parcel$$2.readString();
    journal$$2.offline = parcel$$2.readInt();
    journal$$2.imageUri = parcel$$2.readString();
    journal$$2.deleted = parcel$$2.readInt() == 1;
    journal$$2._id = parcel$$2.readInt();
    journal$$2.id = parcel$$2.readString();
    // Cast back to Date; a null written by write reads back as null.
    journal$$2.timestamp = (Date) parcel$$2.readSerializable();
    int count$$0 = parcel$$2.readInt();
    // A negative count restores null, matching the -1 marker; otherwise the list is presized to
    // count and filled with that many item reads.
    if (count$$0 < 0) {
      journal$$2.setRelatedIds(null);
    } else {
      ArrayList<RelatedItem> list$$0 = new ArrayList<RelatedItem>(count$$0);
      for (int i$$0 = 0; i$$0 < count$$0; i$$0++) {
        list$$0.add(RelatedItem$$Parcelable.read(parcel$$2, identityMap$$1));
      }
      journal$$2.setRelatedIds(list$$0);
    }
    int count$$1 = parcel$$2.readInt();
    if (count$$1 < 0) {
      journal$$2.setAssets(null);
    } else {
      ArrayList<PictureAttachment> list$$1 = new ArrayList<PictureAttachment>(count$$1);
      for (int i$$1 = 0; i$$1 < count$$1; i$$1++) {
        list$$1.add(PictureAttachment$$Parcelable.read(parcel$$2, identityMap$$1));
      }
      journal$$2.setAssets(list$$1);
    }
    // Registers the finished journal under the identity read first, so later references in this
    // parcel resolve to it.
    identityMap$$1.put(identity$$1, journal$$2);
    return journal$$2;
  }

  public static final Creator<Journal$$Parcelable> CREATOR = new Creator<Journal$$Parcelable>() {
    @Override
    public Journal$$Parcelable createFromParcel(Parcel parcel$$3) {
      // A fresh collection for each parcel, so identity keys never carry over between separate
      // parcels.
      return new Journal$$Parcelable(read(parcel$$3, new IdentityCollection()));
    }

    @Override
    public Journal$$Parcelable[] newArray(int size) {
      return new Journal$$Parcelable[size];
    }
  };
}
