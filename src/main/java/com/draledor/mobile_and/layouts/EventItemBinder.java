/*
 * Fills the rows of a journal list for three kinds of entries: journals, general events and mood
 * reports. Each public bind method reads the JournalViewHolder stored on the row under
 * R.string.viewHolder. It hides the sections that kind does not use and fills the title, body,
 * timestamp, sync icon and location parts. It then asks the adapter whether the item is selected,
 * which chooses between the expanded detail layout and the compact one. bindAssessment picks the
 * matching detail binder by runtime type, and the detail binders toggle the buttons, context,
 * picture link and extra fields. Edit, delete and flag actions go out through dialogs,
 * EventInputActivity and AssessmentManager.
 */
package com.draledor.mobile_and.layouts;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.draledor.jake.trial.aut2001.R;
import com.draledor.mobile_and.dialogs.AssessmentDialogFragment;
import com.draledor.mobile_and.activities.EventInputActivity;
import com.draledor.mobile_and.adapters.JournalExpandableListAdapter;
import com.draledor.mobile_and.adapters.JournalViewHolder;
import com.draledor.mobile_and.util.ImageLoader;
import com.draledor.mobile_and.util.TextUtil;
import com.draledor.mobile_and.util.ViewUtil;
import com.draledor.mobile_and.models.Assessment;
import com.draledor.mobile_and.models.events.Event;
import com.draledor.mobile_and.models.events.EventDefinition;
import com.draledor.mobile_and.models.journals.ContextLocation;
import com.draledor.mobile_and.models.journals.Journal;
import com.draledor.mobile_and.services.AssessmentManager;
import com.draledor.mobile_and.services.SessionManager;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Holds no per-row state of its own; everything row-specific lives in the holder, so one instance
 * can bind any number of rows.
 */
public class EventItemBinder {
	/**
	 * Supplies resources and strings, the support fragment manager for the journal edit dialog,
	 * and the context for starting activities and building alert dialogs.
	 */
	FragmentActivity activity;
	/**
	 * Queried through isSelected on every bind to choose between the expanded and the collapsed
	 * layout of an item.
	 */
	JournalExpandableListAdapter adapter;
	/**
	 * Tag for the log entry written when an event's rating text is not a number.
	 */
	private final String logTag = getClass().getSimpleName();
	
	public EventItemBinder(
			FragmentActivity activity,
			JournalExpandableListAdapter adapter) {
		this.activity = activity;
		this.adapter = adapter;
	}
	
	/**
	 * Order matters here: bindAssessment applies the details first, the block below then hides the
	 * buttons and context again and resets text to one line, and the closing isSelected check
	 * applies the details again, so a selected row ends in its expanded state.
	 */
	public void bindJournal(View rowView, final Journal journal) {
		// The holder must already be set on the row under this key; without it the holder is null
		// and the first field access fails.
		JournalViewHolder holder = (JournalViewHolder) rowView.getTag(R.string.viewHolder);
		bindAssessment(rowView, holder, journal, null);
		TextView title = holder.title;
		title.setTextColor(activity.getResources().getColor(R.color.journal_title_purple));
		title.setText(journal.note);
		ImageView icon = holder.icon;
		// Clears the background, the padding and the white tint that an event or mood bind may
		// have left on the same icon, since journals show a plain drawable.
		icon.setBackgroundResource(0);
		icon.setImageResource(R.drawable.journal_top_icon);
		icon.setPadding(0, 0, 0, 0);
		icon.setColorFilter(null);
		TextView body = holder.body;
		body.setText(journal.content);
		
		// Sections used only by events and mood reports are hidden because the holder's views can
		// still show them from an earlier bind.
		holder.exclamationIcon.setVisibility(View.GONE);
		holder.observationIcon.setVisibility(View.GONE);
		holder.ratingLayout.setVisibility(View.GONE);
		holder.optionsLayout.setVisibility(View.GONE);
		holder.durationLayout.setVisibility(View.GONE);
		holder.activitiesLayout.setVisibility(View.GONE);
		holder.buttonsContainer.setVisibility(View.GONE);
		holder.contextContainer.setVisibility(View.GONE);
		
		TextView timestamp = holder.timestamp;
		String createdBy = TextUtil.buildCreatedByLabel(activity, journal.timestamp, journal.authorName);
		timestamp.setEllipsize(TruncateAt.END);
		timestamp.setText(createdBy);
		TextView contextText = holder.contextText;
		ImageView contextIcon = holder.contextIcon;
		ImageView contextIconSm = holder.contextIconSmall;
		ImageView flaggedIcon = holder.flaggedIcon;
		
		// Only the exact tag string flagged shows the flag; null, empty or any other tag hides it.
		if (journal.tags != null && journal.tags.equals("flagged")) {
			flaggedIcon.setVisibility(View.VISIBLE);
		} else {
			flaggedIcon.setVisibility(View.GONE);
		}
		
		Calendar dateOfEntry = new GregorianCalendar();
		dateOfEntry.setTime(journal.timestamp);

		ToggleButton toggle = holder.flagToggle;
		ImageView unsyncedIcon = holder.unsyncedIcon;
		// Offline values 1 and 2 both show the unsynced icon; any other value, including 0, hides
		// it.
		if(journal.offline ==1 || journal.offline ==2){
			unsyncedIcon.setVisibility(View.VISIBLE);
		}else{
			unsyncedIcon.setVisibility(View.GONE);
		}
		
		// Opens the assessment dialog on this journal; the listener holds the final journal, so
		// each bind replaces it with one for the current item.
		holder.editButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AssessmentDialogFragment dialog = new AssessmentDialogFragment();
				dialog.assessment = journal;
				dialog.show(activity.getSupportFragmentManager().beginTransaction(), null);
			}
		});
		
		// Deletion goes through the confirmation dialog in confirmDelete.
		holder.deleteIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDelete(journal);
			}
		});
		
		View buttonsContainer = holder.buttonsContainer;
		View contextContainer = holder.contextContainer;
		LinearLayout pictureLink= holder.pictureLink;
		buttonsContainer.setVisibility(View.GONE);
		contextContainer.setVisibility(View.GONE);
		title.setSingleLine(true);
		body.setSingleLine(true);
		toggle.setEnabled(true);
		pictureLink.setVisibility(View.GONE);
		contextIconSm.setVisibility(View.GONE);
	
		// A present but empty title hides the dot; a null location or title falls to the else
		// branch below, which hides it as well.
		if ( journal.eventLocation != null && journal.eventLocation.title != null && journal.eventLocation.title.length() == 0)
		{
			holder.dotSeparator.setVisibility(View.GONE); 
		} 
		
		if(journal.eventLocation != null && journal.eventLocation.title != null && journal.eventLocation.title.length() != 0)
		{
			Drawable drawable = null;
			// typeId is used as an index into ContextLocation.values(); an out-of-range value such
			// as -1 or values().length leaves drawable null, so the icons keep their current image
			// instead of throwing.
			if (journal.eventLocation.typeId >= 0 && journal.eventLocation.typeId < ContextLocation.values().length) {
				drawable = ViewUtil.getDrawableSafe(activity.getResources(), ContextLocation.values()[journal.eventLocation.typeId].getLocationIconDarkGrey());
			}
			
			if(drawable != null)
			{
				contextIcon.setImageDrawable(drawable);
			}
			// A collapsed row shows the small icon and the dot only when a drawable was found; a
			// selected row that canEdit allows clears and hides the small icon but keeps the dot.
			if(!adapter.isSelected(journal))
			{
				if(drawable != null) {
					contextIconSm.setImageDrawable(drawable);
					holder.contextIconSmall.setVisibility(View.VISIBLE);
					holder.dotSeparator.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				if(canEdit(journal, dateOfEntry))
				{
					contextIconSm.setImageDrawable(null);
					contextIconSm.setVisibility(View.GONE);
					holder.dotSeparator.setVisibility(View.VISIBLE);
				}
			}
			// Long location titles are cut to one line ending in an ellipsis.
			contextText.setSingleLine();
			contextText.setEllipsize(TruncateAt.END);
			contextText.setText(journal.eventLocation.title);		
		}
		else 
		{
			contextText.setVisibility(View.GONE);
			contextIcon.setVisibility(View.GONE);
			contextIconSm.setVisibility(View.GONE);	
			holder.dotSeparator.setVisibility(View.GONE); 
		}
		
		// Runs after the resets above so that a selected journal's buttons, context and picture
		// link are what remain visible.
		if (adapter.isSelected(journal)) {
			bindJournalDetails(rowView, holder, journal);
		}
	}

	/**
	 * def may be null; then the icon keeps its image, the title falls back to the type ID, and the
	 * rating, duration unit and options change as described in bindEventDetails.
	 */
	public void bindEvent(final View rowView, final Event event, EventDefinition def) {
		final JournalViewHolder holder = (JournalViewHolder) rowView.getTag(R.string.viewHolder);
		bindAssessment(rowView, holder, event, def);
		TextView title = holder.title;
		title.setTextColor(activity.getResources().getColor(R.color.mentis_background_orange));
		ImageView icon = holder.icon;
		// Padding and background frame the downloaded type icon; bindJournal undoes both for
		// journal rows.
		icon.setPadding(10, 10, 10, 10);
		icon.setBackgroundResource(R.drawable.event_icon_journal_background);
		ImageView contextIconSmall = holder.contextIconSmall;
		ImageView contextIcon = holder.contextIcon;
		TextView contextText = holder.contextText;
		TextView dotSeparator = holder.dotSeparator;
		holder.flaggedIcon.setVisibility(View.GONE);
		holder.flagToggle.setVisibility(View.GONE);
		holder.ratingLayout.setVisibility(View.GONE);
		holder.optionsLayout.setVisibility(View.GONE);
        holder.durationLayout.setVisibility(View.GONE);
		holder.activitiesLayout.setVisibility(View.GONE);
        holder.buttonsContainer.setVisibility(View.GONE);
        holder.contextContainer.setVisibility(View.GONE);
		holder.flagToggle.setVisibility(View.GONE);
		// Without a definition the icon keeps whatever image it already had. The URL is the
		// default_server string with the definition's imageUrl appended, and the color filter
		// tints the loaded image white.
		if (def != null) {
			ImageLoader il = ImageLoader.getImageLoader(activity);
			il.displayImage(activity.getString(R.string.default_server) + def.imageUrl, icon);			
			icon.setColorFilter(Color.argb(255, 255, 255, 255));
		}
		
		// Unlike bindJournal, an empty title still enters this branch, so the icons can appear
		// while the location text is left as it was.
		if (event.eventLocation != null && event.eventLocation.title != null) {
			Drawable drawable = null;
			int typeID = event.eventLocation.typeId;
			// Same bounds check as for journals; an out-of-range typeId gives no drawable and no
			// icon change.
			if (typeID>=0 && typeID< ContextLocation.values().length){
				ContextLocation contextLocation = ContextLocation.values()[typeID];
				drawable = ViewUtil.getDrawableSafe(activity.getResources(), contextLocation.getLocationIconDarkGrey());
			}
			if (drawable != null) {
				contextIconSmall.setImageDrawable(drawable);
				contextIconSmall.setVisibility(View.VISIBLE);
				dotSeparator.setVisibility(View.VISIBLE);
				contextIcon.setImageDrawable(drawable);
			}
			if (event.eventLocation.title.length() != 0) {
				contextText.setSingleLine();
				contextText.setEllipsize(TruncateAt.END);
				contextText.setText(event.eventLocation.title);
			}			
		} else {
			contextIconSmall.setVisibility(View.GONE);
			dotSeparator.setVisibility(View.GONE);
			contextText.setVisibility(View.GONE);
			contextIcon.setVisibility(View.GONE);
		}
				
		// The title falls back in order: the event's own non-empty title, then the definition's
		// title, then the raw eventTypeID. For example, an event with title "" and a definition
		// titled Meal shows Meal.
		if (event.title != null && !event.title.isEmpty()) {
			title.setText(event.title);
		} else if (def != null) {
			title.setText(def.title);
		} else {
			title.setText(event.eventTypeID);			
		}
		
		TextView body = holder.body;
		// With no note, setLines(0) collapses the body to zero lines instead of leaving one empty
		// line.
		if (event.note != null && !event.note.isEmpty()) {
			body.setSingleLine(true);
			body.setText(event.note);
		} else {
			body.setLines(0);
		}
		ImageView cloud = holder.unsyncedIcon;
		if(event.offline ==1 || event.offline ==2){
			cloud.setVisibility(View.VISIBLE);
		}else{
			cloud.setVisibility(View.GONE);
		}
		
		// Only intensities "1" to "3" choose an image; null or any other string leaves the
		// exclamation icon's image as it was.
		if (event.intensity != null) {
			switch (event.intensity) {
			case "1":
				holder.exclamationIcon.setImageResource(R.drawable.exclamation_one);
				break;
			case "2":
				holder.exclamationIcon.setImageResource(R.drawable.exclamation_two);
				break;
			case "3":
				holder.exclamationIcon.setImageResource(R.drawable.exclamation_three);
				break;
			}
		}
		
		final ImageView editButton = holder.editButton;
		// Edit and delete are offered only for editable events, and the delete click checks
		// isEditable again before asking.
		if (event.isEditable()) {
			editButton.setVisibility(View.VISIBLE);
		} else {
			editButton.setVisibility(View.GONE);
		}
		
		editButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The event is wrapped with Parceler and passed under the key editableEvent, so
				// whoever reads the extra has to use that key and Parcels.unwrap.
				Intent editEvent = new Intent (activity, EventInputActivity.class);
				editEvent.putExtra("editableEvent", Parcels.wrap(event));
				activity.startActivity(editEvent);
			}
		});
		
		ImageView deleteIcon = holder.deleteIcon;
		
		deleteIcon.setVisibility(event.isEditable() ? View.VISIBLE : View.GONE);
		
		deleteIcon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (event.isEditable()) {
					confirmDelete(event);					
				}
			}
		});
		
		holder.timestamp.setText(TextUtil.buildCreatedByLabel(activity, event.timestamp, event.authorName));

		// Applied again after the resets that follow bindAssessment, so a selected event ends with
		// its rating, duration, options, picture link and context shown.
		if (adapter.isSelected(event)) {
			bindEventDetails(rowView, holder, event, def);
		}
	}
	
	/**
	 * Binds a mood report, whose extra content is the quadrant icon and, when selected, its list
	 * of activities.
	 */
	public void bindMoodReport(View rowView, final Event event){
		JournalViewHolder holder = (JournalViewHolder) rowView.getTag(R.string.viewHolder);
		bindAssessment(rowView, holder, event, null);

		TextView title = holder.title;
		title.setTextColor(activity.getResources().getColor(R.color.mentis_background_orange));
		ImageView icon = holder.icon;
		icon.setPadding(10, 10, 10, 10);
		icon.setBackgroundResource(R.drawable.event_icon_journal_background);
		icon.setImageResource(R.drawable.journal_mood_report_icon);
		ImageView observationIcon = holder.observationIcon;
		// The observation icon carries the mood quadrant; bindJournal hides it for journal rows.
		observationIcon.setVisibility(View.VISIBLE);
		
		holder.flaggedIcon.setVisibility(View.GONE);
		holder.exclamationIcon.setVisibility(View.GONE);
		holder.flagToggle.setVisibility(View.GONE);
		holder.ratingLayout.setVisibility(View.GONE);
		holder.optionsLayout.setVisibility(View.GONE);
		holder.durationLayout.setVisibility(View.GONE);
		holder.activitiesLayout.setVisibility(View.GONE);
		holder.buttonsContainer.setVisibility(View.GONE);
		holder.contextContainer.setVisibility(View.GONE);  
		holder.contextIconSmall.setVisibility(View.GONE);
		holder.dotSeparator.setVisibility(View.GONE);
				
		if (event.title != null && !event.title.isEmpty()) {
			title.setText(event.title);
		}
		
		TextView body = holder.body;
		if (event.note != null && !event.note.isEmpty()) {
			body.setSingleLine(true);
			body.setText(event.note);
		} else {
			body.setLines(0);
		}
		ImageView cloud = holder.unsyncedIcon;
		if(event.offline ==1 || event.offline ==2){
			cloud.setVisibility(View.VISIBLE);
		}else{
			cloud.setVisibility(View.GONE);
		}
		
		holder.timestamp.setText(TextUtil.buildCreatedByLabel(activity, event.timestamp, event.authorName));
		
		// The quadrant follows the signs of the two percentages, and zero counts as non-negative.
		// For example, x=0 and y=-5 picks quadrant four, and x=-1 and y=0 picks quadrant two. A
		// report without a position shows no quadrant.
		if (event.xPercentage == null || event.yPercentage == null){
			observationIcon.setImageDrawable(null);
		}else if (event.xPercentage >=0 && event.yPercentage>=0){
			ViewUtil.setImageDrawableSafe(activity.getResources(), observationIcon, R.drawable.journal_mood_quad_one);
		}else if (event.xPercentage < 0 && event.yPercentage>=0){
			ViewUtil.setImageDrawableSafe(activity.getResources(), observationIcon, R.drawable.journal_mood_quad_two);			
		}else if (event.xPercentage <0 && event.yPercentage<0){
			ViewUtil.setImageDrawableSafe(activity.getResources(), observationIcon, R.drawable.journal_mood_quad_three);
		}else if (event.xPercentage >=0 && event.yPercentage<0){
			ViewUtil.setImageDrawableSafe(activity.getResources(), observationIcon, R.drawable.journal_mood_quad_four);
		}
		
		// Expands the activities list and picture link for a selected report.
		if (adapter.isSelected(event)) {
			bindMoodDetails(rowView,holder, event);
		}
	}
	
	/**
	 * Dispatches by runtime type. A Journal gets journal details. An Event whose eventTypeID is
	 * exactly MOOD_REPORT gets mood details, and every other Event gets event details with def.
	 * Any other Assessment is left untouched. eventTypeID must be non-null, since equals is called
	 * on it.
	 */
	public void bindAssessment(View rowView, JournalViewHolder holder, Assessment assessment, EventDefinition def)
	{
		if (assessment instanceof Journal)
		{
			bindJournalDetails(rowView, holder, (Journal) assessment);
		}
		
		if (assessment instanceof Event)
		{
			Event event = (Event) assessment;
			if(event.eventTypeID.equals("MOOD_REPORT"))
			{
				bindMoodDetails(rowView, holder, event);
			}
			else
			{
				bindEventDetails(rowView, holder, event, def);
			}
		}
	}
	
	/**
	 * drawable is non-null only when the location has a non-empty title, an in-range typeId and
	 * getDrawableSafe returns an image. It decides whether the context container and the small
	 * icon appear.
	 */
	public void bindJournalDetails(View rowView, JournalViewHolder holder,final Journal journal) {
		Calendar dateOfEntry = new GregorianCalendar();
		dateOfEntry.setTime(journal.timestamp);
		
		Drawable drawable = null;
		if ((journal.eventLocation != null) && (journal.eventLocation.title != null) && (journal.eventLocation.title.length() != 0)
				&& journal.eventLocation.typeId >= 0 && journal.eventLocation.typeId < ContextLocation.values().length) {
			drawable = ViewUtil.getDrawableSafe(activity.getResources(), ContextLocation.values()[journal.eventLocation.typeId].getLocationIconDarkGrey());
		}
		
		if (adapter.isSelected(journal)) {
			// Buttons show when the journal may be edited or has a location icon. For example,
			// another author's journal with a location still gets the container, but without edit,
			// delete or flag.
			if (canEdit(journal, dateOfEntry) || (drawable != null)) {
				holder.buttonsContainer.setVisibility(View.VISIBLE);
			} else {
				holder.buttonsContainer.setVisibility(View.GONE);
			}
			holder.contextContainer.setVisibility(View.VISIBLE);
			holder.contextText.setVisibility(View.VISIBLE);
			holder.contextIcon.setVisibility(View.VISIBLE);
			holder.dotSeparator.setVisibility(View.GONE);
			holder.contextIconSmall.setVisibility(View.GONE);
			// Controls are hidden first and shown again only when canEdit passes, so a row never
			// keeps controls from a previous bind for a journal the user may not edit.
			holder.editButton.setVisibility(View.GONE);
			holder.deleteIcon.setVisibility(View.GONE);
			holder.flagToggle.setVisibility(View.GONE);
			
			if (ImageLoader.hasImage(journal)) {
				holder.pictureLink.setVisibility(View.VISIBLE);
				holder.pictureLink.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						ImageLoader.showAssessmentImage(activity, journal);
					}
				});
			} else {
				holder.pictureLink.setVisibility(View.GONE);
			}

			holder.body.setSingleLine(false);
			if (canEdit(journal, dateOfEntry)) {
				
				holder.editButton.setVisibility(View.VISIBLE);
				holder.deleteIcon.setVisibility(View.VISIBLE);
				holder.flagToggle.setVisibility(View.VISIBLE);
				// The old listener is removed before setChecked, so restoring the checked state
				// from tags does not post the journal; the new listener is attached only
				// afterwards.
				holder.flagToggle.setOnCheckedChangeListener(null);
				if (journal.tags != null && journal.tags.equals("flagged")) {
					holder.flagToggle.setChecked(true);
				} else {
					holder.flagToggle.setChecked(false);
				}
				holder.flagToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			        @Override
			        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			        	// Toggling rewrites tags to flagged or null, so any other tag value is
			        	// replaced. The journal is then posted alone as a one-item list with its
			        	// uid.
			        	if (isChecked) {
							journal.tags = "flagged";
						} else {
							journal.tags = null;
						}
						List<Journal> journals = new ArrayList<Journal>();
						journals.add(journal);
						AssessmentManager.postJournals(journals, journal.uid);
			        }
			    });
			}
			
			// The container was made visible above; it is hidden again when there is no location
			// icon.
			if (drawable == null) {
				holder.contextContainer.setVisibility(View.GONE);
			}
			
			// Setting null clears a small icon left by an earlier bind; the small icon stays
			// hidden while expanded.
			holder.contextIconSmall.setImageDrawable(drawable);
			
			holder.title.setSingleLine(false);		
		} else {
			// When collapsed, the small icon and the dot follow drawable, the expandable parts are
			// hidden, and the text goes back to one line.
			if (drawable == null) {
				holder.contextIconSmall.setVisibility(View.GONE);
				holder.dotSeparator.setVisibility(View.GONE);
			} else {
				holder.contextIconSmall.setVisibility(View.VISIBLE);
				holder.dotSeparator.setVisibility(View.VISIBLE);
			}
			
			holder.buttonsContainer.setVisibility(View.GONE);
			holder.contextContainer.setVisibility(View.GONE);
			holder.pictureLink.setVisibility(View.GONE);
			holder.body.setSingleLine(true);
			holder.title.setSingleLine(true);
		}
	}

	/**
	 * In the expanded state each optional section appears only when its data allows it, and for
	 * rating and options only when the definition does too.
	 */
	public void bindEventDetails(View rowView, JournalViewHolder holder, final Event event, EventDefinition def)
	{
		LinearLayout ratingLayout = holder.ratingLayout;
		LinearLayout optionsLayout = holder.optionsLayout;
		LinearLayout durationLayout = holder.durationLayout;
    	LinearLayout pictureLink = holder.pictureLink;
    	
		if (adapter.isSelected(event)) {
			// Both branches show the container, so any selected event shows the buttons whatever
			// getDuringObservationPeriod returns.
			if (event.getDuringObservationPeriod()) {
				holder.buttonsContainer.setVisibility(View.VISIBLE);
			} else {				
				holder.buttonsContainer.setVisibility(View.VISIBLE);
			} 
			holder.contextContainer.setVisibility(View.VISIBLE);
			holder.contextText.setVisibility(View.VISIBLE);
			holder.contextIcon.setVisibility(View.VISIBLE);
			holder.dotSeparator.setVisibility(View.GONE);
			holder.contextIconSmall.setVisibility(View.GONE);
			holder.flagToggle.setVisibility(View.GONE);
			
        	if (event.note != null && !event.note.isEmpty()) {
    			holder.body.setSingleLine(false);
    		}
        	holder.title.setSingleLine(false);

			int r;
			// rating is a 1-based index into the definition's options, stored as text. For
			// example, rating "2" with three options shows options[1]; "0" or "4" shows nothing;
			// "abc" logs the NumberFormatException and shows nothing.
			if (event.rating!=null && def!=null){
		        try{
		        	r = Integer.parseInt(event.rating);
					if (r>=1 && r<= def.rating.options.length){
						ratingLayout.setVisibility(View.VISIBLE);
						holder.ratingName.setText(def.rating.text);
						holder.ratingValue.setText(def.rating.options[r-1]);
					}
		        }
		        catch (NumberFormatException nfx)
		        {
		        	Log.e(logTag, "GetEventView",  nfx);
		        }
			}
			
			if (ImageLoader.hasImage(event)) {
				pictureLink.setVisibility(View.VISIBLE);
				pictureLink.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						ImageLoader.showAssessmentImage(activity, event);	
					}
				});
			} else {
				pictureLink.setVisibility(View.GONE);	
			}
			
			if (event.duration != null) {
				durationLayout.setVisibility(View.VISIBLE);
				TextView durationValue = holder.durationValue;
				// The unit is appended only when the definition has a duration block; for example,
				// duration 15 with measurement minutes shows "15 minutes". Otherwise the bare
				// value is shown.
				if (def != null && def.duration != null) {
					durationValue.setText(event.duration + " " + def.duration.measurement);
				} else {
					durationValue.setText(event.duration);
				}
			} else {
				durationLayout.setVisibility(View.GONE);				
			}
			
			// Options are listed one per line, but only with a definition and only for types whose
			// ID does not start with the eventID_self_injury or eventID_stereotypical_behaviors
			// resource strings.
			if (event.selectedOptions != null && event.selectedOptions.length > 0) {
				if (def != null) {
					if (!event.eventTypeID.startsWith(activity.getString(R.string.eventID_self_injury)) && !event.eventTypeID.startsWith(activity.getString(R.string.eventID_stereotypical_behaviors))) {
						optionsLayout.setVisibility(View.VISIBLE);
						holder.optionsValues.setText(TextUtils.join("\n", event.selectedOptions));												
					} 
				}
			}

			// Sets the full icon only when the location also has a uid. The next block repeats the
			// lookup without that condition and also fills in the text.
			if (event.eventLocation != null && event.eventLocation.uid != null && !TextUtils.isEmpty(event.eventLocation.title)){
				Drawable drawable = null;
				if (event.eventLocation.typeId >= 0 && event.eventLocation.typeId < ContextLocation.values().length) {
					drawable = ViewUtil.getDrawableSafe(activity.getResources(), ContextLocation.values()[event.eventLocation.typeId].getLocationIconDarkGrey());
				}
				if (drawable!=null){
					holder.contextIcon.setImageDrawable(drawable);
				}
			}
			// A null or empty title hides the whole context container of the expanded event.
			if (event.eventLocation != null && !(TextUtils.isEmpty(event.eventLocation.title))) {
				Drawable drawable = null;
				
				int typeID = event.eventLocation.typeId;
				if (typeID>=0 && typeID< ContextLocation.values().length){
					ContextLocation contextLocation = ContextLocation.values()[typeID];
					drawable = ViewUtil.getDrawableSafe(activity.getResources(), contextLocation.getLocationIconDarkGrey());
				}
				if (drawable != null) {
					holder.contextIcon.setImageDrawable(drawable);
				}
				if (event.eventLocation.title.length() != 0) {
					holder.contextText.setSingleLine();
					holder.contextText.setEllipsize(TruncateAt.END);
					holder.contextText.setText(event.eventLocation.title);
				}			
			} else { // no location for this event.
				holder.contextContainer.setVisibility(View.GONE);
			}
			
    	} else {
			// When collapsed, the small icon gets the location drawable or null, and the dot shows
			// only with a drawable. A null title gives no drawable, but an empty title still can.
			Drawable drawable = null;
			if (event.eventLocation != null && event.eventLocation.title != null) {
				int typeID = event.eventLocation.typeId;
				if (typeID>=0 && typeID< ContextLocation.values().length){
					ContextLocation contextLocation = ContextLocation.values()[typeID];
					drawable = ViewUtil.getDrawableSafe(activity.getResources(), contextLocation.getLocationIconDarkGrey());
				}
			}
			holder.contextIconSmall.setImageDrawable(drawable);
			if (drawable == null) {
				holder.dotSeparator.setVisibility(View.GONE);
			} else {
				holder.dotSeparator.setVisibility(View.VISIBLE);				
			}
			
			holder.buttonsContainer.setVisibility(View.GONE);
			holder.contextContainer.setVisibility(View.GONE);
			// Made visible even when its drawable was just set to null, in which case it shows but
			// draws nothing.
			holder.contextIconSmall.setVisibility(View.VISIBLE);
            // Without a note the body is left as bindEvent set it.
            if (event.note != null && !event.note.isEmpty()) {
            	holder.body.setSingleLine(true);
    		}
            holder.title.setSingleLine(true);
        	pictureLink.setVisibility(View.GONE);
        	ratingLayout.setVisibility(View.GONE);
        	optionsLayout.setVisibility(View.GONE);
        	durationLayout.setVisibility(View.GONE);
    	}
	}
	
	/**
	 * A selected mood report shows its activities as bullets and its picture link; a collapsed one
	 * hides both.
	 */
	public void bindMoodDetails(final View rowView, JournalViewHolder holder, final Event event) {
		LinearLayout activitiesLayout = holder.activitiesLayout;
    	LinearLayout pictureLink = holder.pictureLink;
    	
		if (adapter.isSelected(event)) {
			// With no options, the activities layout keeps the visibility that bindMoodReport gave
			// it.
			if (event.selectedOptions != null && event.selectedOptions.length > 0) {
				activitiesLayout.setVisibility(View.VISIBLE);
				holder.activitiesValues.setText(TextUtil.joinBullets(event.selectedOptions));
			}
			
			if (ImageLoader.hasImage(event)) {
				holder.pictureLink.setVisibility(View.VISIBLE);
				holder.pictureLink.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						ImageLoader.showAssessmentImage(activity, event);
					}
				});
			} else {
				holder.pictureLink.setVisibility(View.GONE);
			}
    	} else {
			pictureLink.setVisibility(View.GONE);
        	activitiesLayout.setVisibility(View.GONE);
    	}	
	}
	
	/**
	 * The dialog cannot be dismissed without a button. Yes hands the assessment to
	 * AssessmentManager.saveAssessment, and No cancels the dialog without any change.
	 */
	public void confirmDelete(final Assessment assessment) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("Delete?");
		builder.setMessage("Would you like to delete this?")
		.setCancelable(false)
		.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// This is where we delete.
				AssessmentManager.saveAssessment(assessment);
			}
		})
		.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
				
	}
	
	/**
	 * A journal can be edited when the journal reports itself editable and either it has no author
	 * ID or its author ID matches the session's current user. Because isEmpty is checked first,
	 * SessionManager is consulted only for journals that have an author, and then a current user
	 * must exist.
	 */
	public boolean canEdit(Journal journal, Calendar date) {		
		boolean isOwnedByPatient = (TextUtils.isEmpty(journal.authorId)) ||
				(TextUtils.equals(SessionManager.getInstance().getMentisUser().getMentisId(), journal.authorId));
		boolean isEditable = journal.isEditable();
		return isOwnedByPatient && isEditable;
	}
}
