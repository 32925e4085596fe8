/*
 * Moves an Assessment, with its location, related items and picture attachments, through an
 * Android Parcel. write emits a Parceler identity key and then each field in a fixed order,
 * passing nested objects to their own wrappers with the same IdentityCollection so an object
 * shared within one parcel is written once; read consumes the stream in exactly that order. Adding
 * or reordering a field means changing both methods together.
 */
package com.draledor.mobile_and.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Assessment$$Parcelable implements Parcelable, ParcelWrapper<Assessment> {
    private Assessment assessment;

    public Assessment$$Parcelable(Assessment assessment) {
        this.assessment = assessment;
    }

    @SuppressWarnings("UnusedDeclaration")
    public static final Parcelable.Creator<Assessment$$Parcelable> CREATOR = new Parcelable.Creator<Assessment$$Parcelable>() {
        @Override
        public Assessment$$Parcelable createFromParcel(Parcel parcel) {
            return new Assessment$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public Assessment$$Parcelable[] newArray(int size) {
            return new Assessment$$Parcelable[size];
        }
    };

    @SuppressWarnings("ConstantConditions")
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(assessment, parcel, flags, new IdentityCollection());
    }

    /**
     * A repeated instance is written as its key only. Otherwise the key is followed by the
     * location, the scalar fields (deleted as 1 or 0, timestamp serialized), then each collection
     * as a count and its elements.
     */
    public static void write(Assessment assessment, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap.getKey(assessment);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityMap.put(assessment));
            // The location shares identityMap, so a location reused elsewhere in the parcel is
            // written once and read back as the same object.
            EventLocation$$Parcelable.write(assessment.eventLocation, parcel, flags, identityMap);
            parcel.writeString(assessment.source);
            parcel.writeString(assessment.clientThingId);
            parcel.writeString(assessment.version);
            parcel.writeString(assessment.uid);
            parcel.writeInt(assessment.offline);
            parcel.writeString(assessment.imageUri);
            parcel.writeInt(assessment.deleted ? 1 : 0);
            parcel.writeInt(assessment._id);
            parcel.writeString(assessment.id);
            parcel.writeSerializable(assessment.timestamp);
            // getRelatedIds and getAssets return an empty list in place of null, so a null
            // collection goes out as count 0 and reads back as an empty list.
            if (assessment.getRelatedIds() == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(assessment.getRelatedIds().size());
                for (RelatedItem relatedItem : assessment.getRelatedIds()) {
                    RelatedItem$$Parcelable.write(relatedItem, parcel, flags, identityMap);
                }
            }
            if (assessment.getAssets() == null) {
                parcel.writeInt(-1);
            } else {
                parcel.writeInt(assessment.getAssets().size());
                for (PictureAttachment asset : assessment.getAssets()) {
                    PictureAttachment$$Parcelable.write(asset, parcel, flags, identityMap);
                }
            }
        }
    }

    @Override
    public Assessment getParcel() {
        return assessment;
    }

    /**
     * Reserves a key and registers the empty Assessment before reading nested objects, so a nested
     * reference back to this assessment resolves instead of recursing; a reserved key met again
     * signals a loop and throws.
     */
    public static Assessment read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity))
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            return (Assessment) identityMap.get(identity);
        } else {
            int key0 = identityMap.reserve();
            Assessment assessment = new Assessment();
            identityMap.put(key0, assessment);
            assessment.eventLocation = EventLocation$$Parcelable.read(parcel, identityMap);
            assessment.source = parcel.readString();
            assessment.clientThingId = parcel.readString();
            assessment.version = parcel.readString();
            assessment.uid = parcel.readString();
            assessment.offline = parcel.readInt();
            assessment.imageUri = parcel.readString();
            assessment.deleted = parcel.readInt() == 1;
            assessment._id = parcel.readInt();
            assessment.id = parcel.readString();
            assessment.timestamp = (Date) parcel.readSerializable();
            // A negative count stands for null; otherwise exactly that many items are read, each
            // through the shared identity map.
            int relatedIdsCount = parcel.readInt();
            List<RelatedItem> relatedIds;
            if (relatedIdsCount < 0) {
                relatedIds = null;
            } else {
                relatedIds = new ArrayList<RelatedItem>(relatedIdsCount);
                for (int i = 0; i < relatedIdsCount; i++) {
                    relatedIds.add(RelatedItem$$Parcelable.read(parcel, identityMap));
                }
            }
            // The setters store the rebuilt lists directly on the model.
            assessment.setRelatedIds(relatedIds);
            int assetsCount = parcel.readInt();
            List<PictureAttachment> assets;
            if (assetsCount < 0) {
                assets = null;
            } else {
                assets = new ArrayList<PictureAttachment>(assetsCount);
                for (int i = 0; i < assetsCount; i++) {
                    assets.add(PictureAttachment$$Parcelable.read(parcel, identityMap));
                }
            }
            assessment.setAssets(assets);
            identityMap.put(identity, assessment);
            return assessment;
        }
    }

    @Override
    public int describeContents() {
        // Zero: the contents carry no file descriptors.
        return 0;
    }

}
