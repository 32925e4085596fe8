/*
 * Writes an Event into an Android Parcel and reads it back, one field at a time in a single fixed
 * order. An IdentityCollection shared across one whole write or read maps each object to an int,
 * so an object met a second time is written only as its number. The nested audit trail, update and
 * creation times, location, related items and pictures go through their own write and read methods
 * with the same collection. read has to consume exactly what write produced, in the same order, so
 * a field added, removed or moved must change both methods together.
 */
package com.draledor.mobile_and.models.events;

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

/**
 * Wraps one Event so it can travel where Android expects a Parcelable; getParcel hands back that
 * same instance.
 */
public class Event$$Parcelable implements Parcelable, ParcelWrapper<Event> {
	private Event event;

	public Event$$Parcelable(Event event) {
		this.event = event;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// Each top-level write gets a new identity map, so shared numbering covers only the
		// objects inside this one Event.
		write(event, parcel, flags, new IdentityCollection());
	}
	
	/**
	 * When identityMap.getKey returns anything but -1, only that int is written; otherwise the int from
	 * identityMap.put comes first, followed by every field below.
	 */
	public static void write(Event event, Parcel parcel, int flags, IdentityCollection identityMap) {
		int identity = identityMap.getKey(event);
		if (identity != -1) {
			parcel.writeInt(identity);
		} else {
			parcel.writeInt(identityMap.put(event));
			parcel.writeString(event.note);
			// A nullable Double is written as the marker -1 for null, or as 1 followed by the
			// value; read treats any negative marker as null.
			if (event.xPercentage == null) {
				parcel.writeInt(-1);
			} else {
				parcel.writeInt(1);
				parcel.writeDouble(event.xPercentage);
			}
			parcel.writeString(event.rating);
			parcel.writeString(event.ormSelectedActivities);
			if (event.yPercentage == null) {
				parcel.writeInt(-1);
			} else {
				parcel.writeInt(1);
				parcel.writeDouble(event.yPercentage);
			}
			parcel.writeString(event.title);
			parcel.writeString(event.authorId);
			// An array is written as its length, or -1 for null, followed by each element, so an
			// empty array (length 0) and a null array stay distinct.
			if (event.selectedActivities == null) {
				parcel.writeInt(-1);
			} else {
				parcel.writeInt(event.selectedActivities.length);
				for (String element : event.selectedActivities) {
					parcel.writeString(element);
				}
			}
			// Nested objects are written with the same identity map, so read must call the
			// matching read method at exactly this point in the sequence.
			AuditTrail$$Parcelable.write(event.auditTrail, parcel, flags, identityMap);
			parcel.writeString(event.intensity);
			parcel.writeString(event.duration);
			parcel.writeString(event.eventTypeID);
			parcel.writeString(event.ormSelectedOptions);
			parcel.writeString(event.authorName);
			if (event.selectedOptions == null) {
				parcel.writeInt(-1);
			} else {
				parcel.writeInt(event.selectedOptions.length);
				for (String element : event.selectedOptions) {
					parcel.writeString(element);
				}
			}
			if (event.state == null) {
				parcel.writeInt(-1);
			} else {
				parcel.writeInt(event.state.length);
				for (String element : event.state) {
					parcel.writeString(element);
				}
			}
			AssessmentUpdateTime$$Parcelable.write(event.assessmentUpdateTime, parcel, flags, identityMap);
			AssessmentCreationTime$$Parcelable.write(event.assessmentCreationTime, parcel, flags, identityMap);
			EventLocation$$Parcelable.write(event.eventLocation, parcel, flags, identityMap);
			parcel.writeString(event.source);
			parcel.writeString(event.clientThingId);
			parcel.writeString(event.version);
			parcel.writeString(event.uid);
			parcel.writeInt(event.offline);
			parcel.writeString(event.imageUri);
			// A boolean is stored as the int 1 or 0; read maps only 1 back to true.
			parcel.writeInt(event.deleted ? 1 : 0);
			parcel.writeInt(event._id);
			parcel.writeString(event.id);
			// The Date is written with Java serialization and cast back to Date on read.
			parcel.writeSerializable(event.timestamp);
			// Lists use the same scheme as arrays, a size or -1 for null, and each element is
			// written by its own write method with the shared identity map.
			if (event.getRelatedIds() == null) {
				parcel.writeInt(-1);
			} else {
				parcel.writeInt(event.getRelatedIds().size());
				for (RelatedItem relateditem : event.getRelatedIds()) {
					RelatedItem$$Parcelable.write(relateditem, parcel, flags, identityMap);
				}
			}
			if (event.getAssets() == null) {
				parcel.writeInt(-1);
			} else {
				parcel.writeInt(event.getAssets().size());
				for (PictureAttachment pictureattachment : event.getAssets()) {
					PictureAttachment$$Parcelable.write(pictureattachment, parcel, flags, identityMap);
				}
			}
		}
	}

	@Override
	public int describeContents() {
		// Reports no special contents such as file descriptors.
		return 0;
	}

	@Override
	public Event getParcel() {
		return event;
	}

	/**
	 * Required by Android to rebuild the wrapper; each top-level read starts with a new IdentityCollection.
	 */
	public static final Parcelable.Creator<Event$$Parcelable> CREATOR = new Parcelable.Creator<Event$$Parcelable>() {
		@Override
		public Event$$Parcelable[] newArray(int size) {
			return new Event$$Parcelable[size];
		}

		@Override
		public Event$$Parcelable createFromParcel(Parcel parcel) {
			return new Event$$Parcelable(read(parcel, new IdentityCollection()));
		}
	};
	
	public static Event read(Parcel parcel, IdentityCollection identityMap) {
		// The leading int is the identity number; if it is already in the map, that object was
		// read earlier in this parcel and the existing instance is returned without reading any
		// fields.
		int identity = parcel.readInt();
		if (identityMap.containsKey(identity)) {
			// A number that is only reserved has no usable instance behind it yet, so reading
			// stops with ParcelerRuntimeException instead of going on.
			if (identityMap.isReserved(identity)) {
				throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
			}
			return (Event) identityMap.get(identity);
		}
		// The empty Event is registered before any field is read, so it is already in the map
		// while nested objects are read.
		int reservation = identityMap.reserve();
		Event event = new Event();
		identityMap.put(reservation, event);
		event.note = parcel.readString();
		// Markers and sizes are read in the order write put them, and any negative value means
		// null.
		int xPercentageFlag = parcel.readInt();
		event.xPercentage = xPercentageFlag < 0 ? null : parcel.readDouble();
		event.rating = parcel.readString();
		event.ormSelectedActivities = parcel.readString();
		int yPercentageFlag = parcel.readInt();
		event.yPercentage = yPercentageFlag < 0 ? null : parcel.readDouble();
		event.title = parcel.readString();
		event.authorId = parcel.readString();
		int selectedActivitiesSize = parcel.readInt();
		String selectedActivities[];
		// A negative size gives a null array and 0 gives an empty one; for example, a size of 2
		// reads the next two strings.
		if (selectedActivitiesSize < 0) {
			selectedActivities = null;
		} else {
			selectedActivities = new String[selectedActivitiesSize];
			for (int index = 0; index < selectedActivitiesSize; index++) {
				selectedActivities[index] = parcel.readString();
			}
		}
		event.selectedActivities = selectedActivities;
		event.auditTrail = AuditTrail$$Parcelable.read(parcel, identityMap);
		event.intensity = parcel.readString();
		event.duration = parcel.readString();
		event.eventTypeID = parcel.readString();
		event.ormSelectedOptions = parcel.readString();
		event.authorName = parcel.readString();
		int selectedOptionsSize = parcel.readInt();
		String selectedOptions[];
		if (selectedOptionsSize < 0) {
			selectedOptions = null;
		} else {
			selectedOptions = new String[selectedOptionsSize];
			for (int index = 0; index < selectedOptionsSize; index++) {
				selectedOptions[index] = parcel.readString();
			}
		}
		event.selectedOptions = selectedOptions;
		int stateSize = parcel.readInt();
		String state[];
		if (stateSize < 0) {
			state = null;
		} else {
			state = new String[stateSize];
			for (int index = 0; index < stateSize; index++) {
				state[index] = parcel.readString();
			}
		}
		event.state = state;
		event.assessmentUpdateTime = AssessmentUpdateTime$$Parcelable.read(parcel, identityMap);
		event.assessmentCreationTime = AssessmentCreationTime$$Parcelable.read(parcel, identityMap);
		event.eventLocation = EventLocation$$Parcelable.read(parcel, identityMap);
		event.source = parcel.readString();
		event.clientThingId = parcel.readString();
		event.version = parcel.readString();
		event.uid = parcel.readString();
		event.offline = parcel.readInt();
		event.imageUri = parcel.readString();
		// Only the value 1 counts as deleted.
		event.deleted = parcel.readInt() == 1;
		event._id = parcel.readInt();
		event.id = parcel.readString();
		event.timestamp = (Date) parcel.readSerializable();
		int relatedItemsSize = parcel.readInt();
		ArrayList<RelatedItem> relatedItems;
		if (relatedItemsSize < 0) {
			relatedItems = null;
		} else {
			relatedItems = new ArrayList<>(relatedItemsSize);
			for (int index = 0; index < relatedItemsSize; index++) {
				relatedItems.add(RelatedItem$$Parcelable.read(parcel, identityMap));
			}
		}
		// The rebuilt lists are handed over through setRelatedIds and setAssets rather than
		// assigned to fields directly.
		event.setRelatedIds(relatedItems);
		int pictureAttachmentsSize = parcel.readInt();
		ArrayList<PictureAttachment> pictureAttachments;
		if (pictureAttachmentsSize < 0) {
			pictureAttachments = null;
		} else {
			pictureAttachments = new ArrayList<>(pictureAttachmentsSize);
			for (int index = 0; index < pictureAttachmentsSize; index++) {
				pictureAttachments.add(PictureAttachment$$Parcelable.read(parcel, identityMap));
			}
		}
		event.setAssets(pictureAttachments);
		// The Event is also stored under the number read from the parcel, so later references to
		// that number in the same read return this instance.
		identityMap.put(identity, event);
		return event;
	}
}
