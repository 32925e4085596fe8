/*
 * Turns a Symptom into a sequence of values in an Android Parcel and rebuilds it from that
 * sequence, so a Symptom can go wherever Android expects a Parcelable. write puts out an int
 * handle, then every field in a fixed order, and passes the nested answers, location, related
 * items and pictures to their own parcelable writers with the same IdentityCollection. read takes
 * in exactly the same sequence. Sharing that collection means an object reached twice is written
 * once, and both reads get back the same instance. Any change to the field order has to be made
 * the same way in write and read.
 */
package com.draledor.mobile_and.models.symptoms;

import android.os.Parcel;
import android.os.Parcelable;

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

public class Symptom$$Parcelable implements Parcelable, ParcelWrapper<Symptom> {
    /**
     * The wrapped instance: writeToParcel writes it and getParcel returns it unchanged.
     */
    private Symptom symptom;

    public Symptom$$Parcelable(Symptom symptom$$0) {
        symptom = symptom$$0;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(symptom, parcel, flags, new IdentityCollection());
    }

    /**
     * identity holds every object already written to this parcel, so a repeated object becomes a
     * back-reference. The first-visit path reads symptom's fields, so it needs a non-null symptom.
     */
    public static void write(Symptom symptom, Parcel parcel, int flags, IdentityCollection identity) {
        int handle = identity.getKey(symptom);
        // When getKey returns anything but -1, only that int is written and no fields follow.
        if (handle != -1) {
            parcel.writeInt(handle);
        } else {
            // The key that put returns is the handle that read takes in first. The symptom is
            // registered before the nested writes, so a nested object that points back to it is
            // written as this handle.
            parcel.writeInt(identity.put(symptom));
            parcel.writeString(symptom.intensity);
            parcel.writeString(symptom.questionId);
            parcel.writeString(symptom.subDomain);
            parcel.writeString(symptom.domain);
            parcel.writeString(symptom.context);
            // The nested writers get the same identity, so answers already written elsewhere in
            // this parcel go out as a handle only.
            SymptomAnswers$$Parcelable.write(symptom.answers, parcel, flags, identity);
            parcel.writeString(symptom.dailyAnswer);
            parcel.writeString(symptom.type);
            parcel.writeString(symptom.questionText);
            parcel.writeString(symptom.group);
            parcel.writeString(symptom.frequency);
            parcel.writeString(symptom.quality);
            EventLocation$$Parcelable.write(symptom.eventLocation, parcel, flags, identity);
            parcel.writeString(symptom.source);
            parcel.writeString(symptom.clientThingId);
            parcel.writeString(symptom.version);
            parcel.writeString(symptom.uid);
            parcel.writeInt(symptom.offline);
            parcel.writeString(symptom.imageUri);
            // The boolean is written as 1 or 0, and read treats only 1 as true.
            parcel.writeInt(symptom.deleted ? 1 : 0);
            parcel.writeInt(symptom._id);
            parcel.writeString(symptom.id);
            // timestamp goes through Java serialization, so read has to cast the result back to
            // Date.
            parcel.writeSerializable(symptom.timestamp);
            // Lists carry a length prefix: -1 marks null, and otherwise the count comes before the
            // items. A null list and an empty list (count 0) therefore come back as different
            // values.
            if (symptom.getRelatedIds() == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(symptom.getRelatedIds().size());
                
                for (RelatedItem relatedItem : symptom.getRelatedIds()) {
                    RelatedItem$$Parcelable.write(relatedItem, parcel, flags, identity);
                }
            }
            if (symptom.getAssets() == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(symptom.getAssets().size());
                
                for (PictureAttachment pictureAttachment : symptom.getAssets()) {
                    PictureAttachment$$Parcelable.write(pictureAttachment, parcel, flags, identity);
                }
            }
        }
    }

    public Symptom getParcel() {
        return symptom;
    }

    /**
     * Android looks up this static field by the name CREATOR to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<Symptom$$Parcelable> CREATOR = new Parcelable.Creator<Symptom$$Parcelable>() {
        public Symptom$$Parcelable createFromParcel(Parcel parcel) {
            // Each top-level parcel starts with a fresh IdentityCollection, so handles never carry across
            // separate parcels.
            return new Symptom$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public Symptom$$Parcelable[] newArray(int size) {
            return new Symptom$$Parcelable[size];
        }
    };

    /**
     * Follows write step for step: a handle that is already known returns the earlier instance,
     * and otherwise a new Symptom is filled from the fields that follow.
     */
    public static Symptom read(Parcel parcel, IdentityCollection identity) {
        int handle = parcel.readInt();
        if (identity.containsKey(handle)) {
            // A key that is only reserved has no finished object behind it, so no instance can be
            // returned and reading stops with an exception.
            if (identity.isReserved(handle)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (Symptom) identity.get(handle);
        }
        // A slot is reserved and the empty Symptom stored there before its fields are read. Nested
        // reads that refer back to this symptom then resolve to this same object.
        int reservation = identity.reserve();
        Symptom symptom = new Symptom();
        identity.put(reservation, symptom);
        symptom.intensity = parcel.readString();
        symptom.questionId = parcel.readString();
        symptom.subDomain = parcel.readString();
        symptom.domain = parcel.readString();
        symptom.context = parcel.readString();
        symptom.answers = SymptomAnswers$$Parcelable.read(parcel, identity);
        symptom.dailyAnswer = parcel.readString();
        symptom.type = parcel.readString();
        symptom.questionText = parcel.readString();
        symptom.group = parcel.readString();
        symptom.frequency = parcel.readString();
        symptom.quality = parcel.readString();
        symptom.eventLocation = EventLocation$$Parcelable.read(parcel, identity);
        symptom.source = parcel.readString();
        symptom.clientThingId = parcel.readString();
        symptom.version = parcel.readString();
        symptom.uid = parcel.readString();
        symptom.offline = parcel.readInt();
        symptom.imageUri = parcel.readString();
        symptom.deleted = parcel.readInt() == 1;
        symptom._id = parcel.readInt();
        symptom.id = parcel.readString();
        symptom.timestamp = (Date) parcel.readSerializable();
        // A negative count restores null and 0 gives an empty list. For example, a written -1
        // reads back as null, while a written 2 reads two RelatedItem records.
        int relatedCount = parcel.readInt();
        ArrayList<RelatedItem> relatedItems;
        if (relatedCount < 0) {
            relatedItems = null;
        } else {
            relatedItems = new ArrayList<RelatedItem>(relatedCount);
            for (int i = 0; i < relatedCount; i++) {
                relatedItems.add(RelatedItem$$Parcelable.read(parcel, identity));
            }
        }
        symptom.setRelatedIds(relatedItems);
        int assetCount = parcel.readInt();
        ArrayList<PictureAttachment> assets;
        if (assetCount < 0) {
            assets = null;
        } else {
            assets = new ArrayList<PictureAttachment>(assetCount);
            for (int j = 0; j < assetCount; j++) {
                assets.add(PictureAttachment$$Parcelable.read(parcel, identity));
            }
        }
        symptom.setAssets(assets);
        // The symptom is also stored under the handle from the stream, so later back-references
        // that carry that handle find it.
        identity.put(handle, symptom);
        return symptom;
    }
}
