/*
 * Flattens a TreatmentAppointment into an Android Parcel and rebuilds it, using the Parceler
 * library's wrapper contract. The static write and read walk the same fields in one fixed order.
 * Nested objects and list items go to their own wrappers' write and read with the same
 * IdentityCollection. Because of that shared collection, an instance met twice in one pass is
 * written once and restored as one shared object. writeToParcel and CREATOR each start a pass with
 * a fresh collection, and read must consume values in exactly the order write produced them, or
 * every later field is misread.
 */
package com.draledor.mobile_and.models.treatments;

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

public class TreatmentAppointment$$Parcelable implements Parcelable, ParcelWrapper<TreatmentAppointment> {
    private TreatmentAppointment treatmentAppointment;

    public TreatmentAppointment$$Parcelable(TreatmentAppointment treatmentAppointment) {
        this.treatmentAppointment = treatmentAppointment;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // A new IdentityCollection per top-level write means identity keys only have meaning
        // within this one parcel.
        write(treatmentAppointment, parcel, flags, new IdentityCollection());
    }

    public static void write(TreatmentAppointment treatmentAppointment, Parcel parcel, int flags, IdentityCollection identityMap) {
        // -1 means this instance has not been written yet in this pass; any other key means it was
        // already written, so only that key is emitted and the reader resolves it from its own
        // map.
        int identity = identityMap.getKey(treatmentAppointment);
        if (identity != -1) {
                        parcel.writeInt(identity);
        } else {
                        // The freshly assigned key goes first so the reader can reserve the
                        // matching slot before it reads any fields.
                        parcel.writeInt(identityMap.put(treatmentAppointment));
                        parcel.writeString(treatmentAppointment.note);
                        com.draledor.mobile_and.models.treatments.CalendarSync$$Parcelable.write(treatmentAppointment.calendarSync, parcel, flags, identityMap);
                        parcel.writeString(treatmentAppointment.color);
                        // Dates travel through Java serialization, so the reader must cast
                        // readSerializable back to Date at the same position.
                        parcel.writeSerializable(treatmentAppointment.endDate);
                        com.draledor.mobile_and.models.treatments.Provider$$Parcelable.write(treatmentAppointment.provider, parcel, flags, identityMap);
                        parcel.writeString(treatmentAppointment.service);
                        parcel.writeString(treatmentAppointment.appointmentAttended);
                        parcel.writeString(treatmentAppointment.type);
                        parcel.writeSerializable(treatmentAppointment.startDate);
                        com.draledor.mobile_and.models.EventLocation$$Parcelable.write(treatmentAppointment.eventLocation, parcel, flags, identityMap);
                        parcel.writeString(treatmentAppointment.source);
                        parcel.writeString(treatmentAppointment.clientThingId);
                        parcel.writeString(treatmentAppointment.version);
                        parcel.writeString(treatmentAppointment.uid);
                        parcel.writeInt(treatmentAppointment.offline);
                        parcel.writeString(treatmentAppointment.imageUri);
                        // The boolean is stored as 1 or 0; the reader treats only 1 as true.
                        parcel.writeInt(treatmentAppointment.deleted ? 1 : 0);
                        parcel.writeInt(treatmentAppointment._id);
                        parcel.writeString(treatmentAppointment.id);
                        parcel.writeSerializable(treatmentAppointment.timestamp);
                        // A count of -1 marks a null list, which is kept distinct from an empty
                        // one: null writes -1, empty writes 0 and no items, and two items write 2
                        // followed by each item.
                        if (treatmentAppointment.getRelatedIds() == null) {
                            parcel.writeInt(-1);
                        } else {
                            parcel.writeInt(treatmentAppointment.getRelatedIds().size());
                            for (RelatedItem relatedItem : treatmentAppointment.getRelatedIds()) {
                                RelatedItem$$Parcelable.write(relatedItem, parcel, flags, identityMap);
                            }
                        }
                        if (treatmentAppointment.getAssets() == null) {
                            parcel.writeInt(-1);
                        } else {
                            parcel.writeInt(treatmentAppointment.getAssets().size());
                            for (PictureAttachment pictureAttachment : treatmentAppointment.getAssets()) {
                                PictureAttachment$$Parcelable.write(pictureAttachment, parcel, flags, identityMap);
                            }
                        }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public TreatmentAppointment getParcel() {
        return treatmentAppointment;
    }

    /**
     * Android requires this static CREATOR to rebuild the wrapper; each createFromParcel starts a
     * read pass with its own fresh IdentityCollection.
     */
    public static final Parcelable.Creator<TreatmentAppointment$$Parcelable> CREATOR = new Parcelable.Creator<TreatmentAppointment$$Parcelable>() {
    	@Override
        public TreatmentAppointment$$Parcelable createFromParcel(Parcel parcel) {
            return new TreatmentAppointment$$Parcelable(read(parcel, new IdentityCollection()));
        }

    	@Override
        public TreatmentAppointment$$Parcelable[] newArray(int size) {
            return new TreatmentAppointment$$Parcelable[size];
        }
    };

    /**
     * Mirrors write step by step, returning either an already rebuilt instance or a new one filled
     * from the next values in the parcel.
     */
    public static TreatmentAppointment read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        // A known key means the writer emitted only a back-reference, so the instance rebuilt
        // earlier is returned and shared references stay shared.
        if (identityMap.containsKey(identity)) {
            // A key that is still only reserved points at an object whose construction has not
            // finished, so it cannot be returned and reading stops.
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (TreatmentAppointment) identityMap.get(identity);
        }
        // Claims the next slot in the reader's map before any field is read, in step with the key
        // order the writer assigned.
        int reservation = identityMap.reserve();
        TreatmentAppointment treatmentAppointment;

                        treatmentAppointment = new TreatmentAppointment();
        // Registering the empty instance before reading fields lets a nested object that refers
        // back to this appointment receive this same instance.
        identityMap.put(reservation, treatmentAppointment);
                        treatmentAppointment.note = parcel.readString();
                        treatmentAppointment.calendarSync = com.draledor.mobile_and.models.treatments.CalendarSync$$Parcelable.read(parcel, identityMap);
                        treatmentAppointment.color = parcel.readString();
                        treatmentAppointment.endDate = (Date) parcel.readSerializable();
                        treatmentAppointment.provider = com.draledor.mobile_and.models.treatments.Provider$$Parcelable.read(parcel, identityMap);
                        treatmentAppointment.service = parcel.readString();
                        treatmentAppointment.appointmentAttended = parcel.readString();
                        treatmentAppointment.type = parcel.readString();
                        treatmentAppointment.startDate = (Date) parcel.readSerializable();
                        treatmentAppointment.eventLocation = com.draledor.mobile_and.models.EventLocation$$Parcelable.read(parcel, identityMap);
                        treatmentAppointment.source = parcel.readString();
                        treatmentAppointment.clientThingId = parcel.readString();
                        treatmentAppointment.version = parcel.readString();
                        treatmentAppointment.uid = parcel.readString();
                        treatmentAppointment.offline = parcel.readInt();
                        treatmentAppointment.imageUri = parcel.readString();
                        // Any stored value other than 1 becomes false.
                        treatmentAppointment.deleted = parcel.readInt() == 1;
                        treatmentAppointment._id = parcel.readInt();
                        treatmentAppointment.id = parcel.readString();
                        treatmentAppointment.timestamp = (Date) parcel.readSerializable();
                        int relatedCount = parcel.readInt();
            ArrayList<RelatedItem> relatedItems;
            // A negative count restores null rather than an empty list, matching the -1 that write
            // emits.
            if (relatedCount < 0) {
                relatedItems = null;
            } else {
                // The list is pre-sized to the stored count; each item is read through
                // RelatedItem's own read, so it may resolve to an instance already seen.
                relatedItems = new ArrayList<RelatedItem>(relatedCount);
                for (int index = 0; index < relatedCount; index++) {
                    RelatedItem relatedItem;
                    relatedItem = RelatedItem$$Parcelable.read(parcel, identityMap);
                    relatedItems.add(relatedItem);
                }
            }
                        treatmentAppointment.setRelatedIds(relatedItems);
                        int assetCount = parcel.readInt();
            ArrayList<PictureAttachment> assets;
            if (assetCount < 0) {
                assets = null;
            } else {
                assets = new ArrayList<PictureAttachment>(assetCount);
                for (int index = 0; index < assetCount; index++) {
                    PictureAttachment pictureAttachment;
                    pictureAttachment = PictureAttachment$$Parcelable.read(parcel, identityMap);
                    assets.add(pictureAttachment);
                }
            }
                        treatmentAppointment.setAssets(assets);
        // Records the finished instance under the key read from the parcel, so later
        // back-references in this pass resolve to it.
        identityMap.put(identity, treatmentAppointment);
        return treatmentAppointment;
    }

}
