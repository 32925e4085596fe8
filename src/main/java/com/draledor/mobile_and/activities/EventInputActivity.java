/*
 * Lets the user enter a new event, or edit one, for the session's dependent. onCreate reads either
 * an event to edit or an event id from the intent, then loads the matching EventDefinition. It
 * adds one entry fragment per field the definition enables (date, location, duration, rating,
 * intensity, option groups, note) to a shared container, or recovers them by tag after recreation.
 * saveEvent reads those fragments back, validates required answers, fills common fields on every
 * event to send, and posts them through AssessmentManager. The post result comes back on the event
 * bus in DataPostedEvent, which shows a toast, refreshes events on success and finishes the
 * screen.
 */
package com.draledor.mobile_and.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.draledor.jake.trial.aut2001.R;
import com.draledor.mobile_and.MobileApplication;
import com.draledor.mobile_and.fragments.eventEntryFragments.DurationSliderFragment;
import com.draledor.mobile_and.fragments.eventEntryFragments.EventLocationEntryFragment;
import com.draledor.mobile_and.fragments.eventEntryFragments.EventOptionGroupsFragment;
import com.draledor.mobile_and.fragments.eventEntryFragments.NoteFragment;
import com.draledor.mobile_and.fragments.eventEntryFragments.SegmentedControlFragment;
import com.draledor.mobile_and.fragments.eventEntryFragments.TimePickerFragment;
import com.draledor.mobile_and.models.events.Event;
import com.draledor.mobile_and.models.events.EventDefinition;
import com.draledor.mobile_and.results.IntResult;
import com.draledor.mobile_and.services.AssessmentManager;
import com.draledor.mobile_and.services.SessionManager;
import com.draledor.mobile_and.util.Toasts;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/**
 * Provides user several options to enter an event:
 * option groups, event information and location.
 */
public class EventInputActivity extends AbstractBusActivity {
	private static final String logTag = "EventInputActivity";
	/**
	 * Cleared only when the menu done action saves; the done button leaves it true. When it is
	 * false and the screen is not in an observation period, the post result opens MainActivity
	 * before finishing.
	 */
	private boolean returnToCaller = true;
	/**
	 * In an observation period the date and location pickers are not added, so saved events get
	 * the time of saving and no location. The flag is also copied onto each saved event.
	 */
	private boolean observationPeriod = false;

	/**
	 * Each fragment field stays null when the definition does not enable its field. saveEvent
	 * null-checks date, location and intensity, but reads duration, rating, note and option groups
	 * whenever the definition enables them.
	 */
	private TimePickerFragment dateFragment;
	private EventOptionGroupsFragment optionGroupFragment;
	private SegmentedControlFragment ratingFragment;
	private SegmentedControlFragment intensityFragment;
	private EventLocationEntryFragment locationFragment;
	private NoteFragment noteFragment;
	private DurationSliderFragment durationFragment;

	/**
	 * Rebuilt on every save. Option group selections may add extra events here, and after a
	 * successful post the first entry's uid is used to refresh events.
	 */
	private ArrayList<Event> eventsToSave = new ArrayList<>();

	/**
	 * Event type id; its text before the first hyphen names the definition to load.
	 */
	private String eventId;
	private EventDefinition eventDefinition;
	/**
	 * Non-null only when editing. saveEvent then writes the answers into this same object instead
	 * of a new Event.
	 */
	private Event editableEvent;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event_input);
        // Keeps the soft keyboard closed when the screen opens, even when a note field is present.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		//initiate Event input with Event id
		editableEvent = org.parceler.Parcels.unwrap(getIntent().getParcelableExtra("editableEvent"));
		// An edited event supplies its own type id. Otherwise the caller must pass an eventID
		// extra, because the split below needs a non-null id.
		if (editableEvent != null) {
			eventId = editableEvent.eventTypeID;
            observationPeriod = editableEvent.getDuringObservationPeriod();
		} else {
			eventId = getIntent().getStringExtra("eventID");
		}
		// The intent extra decides the observation period for new and edited events alike, and
		// defaults to false when absent.
		observationPeriod = getIntent().getBooleanExtra("isObservationPeriod",false);

		//Google analytics tracker
		MobileApplication application = (MobileApplication) getApplication();
		Tracker tracker = application.tracker;
		tracker.setScreenName("Event");
		tracker.send(new HitBuilders.AppViewBuilder().build() );

		//get the event
		SessionManager session = SessionManager.getInstance();
		// For example, an id of "MOOD-1" loads the definition named "MOOD"; an id without a hyphen
		// is used whole.
		String definitionName = eventId.split("-")[0];
		// Needs a dependent in the session. The definition must be loaded here, before
		// setUpToolbar reads its title, and it is read again by the field setup and by every save.
		eventDefinition = AssessmentManager.getEventDefinition(definitionName, session.getDependent().getUid());

		// set up the custom toolbar
		setUpToolbar();

		//Put all the event info fragments in
		if (savedInstanceState == null) {
            //if there are saved fields use that info otherwise its blank
            populateNewEventFields(eventDefinition);
		} else {
			// A recreated screen gets its fragments back from the fragment manager, by their tags.
			dateFragment = (TimePickerFragment) getSupportFragmentManager().findFragmentByTag("date");
			optionGroupFragment = (EventOptionGroupsFragment) getSupportFragmentManager().findFragmentByTag("event_option_group_container");
			ratingFragment = (SegmentedControlFragment) getSupportFragmentManager().findFragmentByTag("rating");
			intensityFragment = (SegmentedControlFragment) getSupportFragmentManager().findFragmentByTag("intensity");
			locationFragment = (EventLocationEntryFragment) getSupportFragmentManager().findFragmentByTag("location");
			noteFragment = (NoteFragment) getSupportFragmentManager().findFragmentByTag("note");
			durationFragment = (DurationSliderFragment) getSupportFragmentManager().findFragmentByTag("duration");
		}

        // Both this button and the menu done action call saveEvent; only the menu action clears
        // returnToCaller.
        LinearLayout doneButton = (LinearLayout)findViewById(R.id.event_done_button);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveEvent();
            }
        });
    }

    /**
     * Hides the action bar title so the definition's title shows in the custom toolbar TextView
     * instead.
     */
    private void setUpToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.event_input_toolbar);
        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_custom_title);
        toolbarTitle.setText(eventDefinition.title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		//Google analytics tracker
		((MobileApplication) getApplication()).tracker.send(new HitBuilders.EventBuilder().setCategory("Event")
			.setAction("Cancelled event")
			.setLabel("").build());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.done, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
			// Saves and marks that the user goes to MainActivity after the post, unless the screen
			// is in an observation period.
			case R.id.action_done:
				returnToCaller = false;
				saveEvent();
				return true;
			// The up arrow behaves like the back key.
			case android.R.id.home:
				onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Mirrors the new-event setup but seeds each fragment with the edited event's stored values.
	 * Those values are strings, and one that will not parse is logged and falls back to the
	 * new-event default: 0 for duration, -1 for rating and intensity.
	 */
	private void populateEditFields(EventDefinition event) {
		if (!observationPeriod) {
			// Date and location appear only outside an observation period, starting from the
			// stored timestamp and the edited event.
			showDateTimePicker(editableEvent.timestamp);
			showLocationEntry(true);
		}
		if (event.duration != null) {
			if (event.duration.required) {
				int seekProgress = 0;
				try {
					// For example, a stored duration of "30" starts the slider at 30, while null
					// or "abc" leaves it at 0.
					seekProgress = Integer.parseInt(editableEvent.duration);
				} catch (Exception e) {
					Log.e(logTag, e.getMessage(), e);
				}
				showDurationEntry(event.duration.text, event.duration.measurement, event.duration.interval, seekProgress);
			}
		}
		if (event.rating != null) {
			if (event.rating.required) {
				//find rating selection
				int selected = -1;
				try {
					selected = Integer.parseInt(editableEvent.rating);
				} catch (Exception e) {
					Log.e(logTag, e.getMessage(), e);
				}
				showRatingOptions(new ArrayList<>(Arrays.asList(event.rating.options)), event.rating.text, selected);
			}
		}
		if (event.intensity != null) {
			int intensitySelected = -1;
			// As for a new event, intensity is shown whenever options exist.
			if (event.intensity.options.length > 0) {
				try {
					intensitySelected = Integer.parseInt(editableEvent.intensity);
				} catch (Exception e) {
					Log.e(logTag, e.getMessage(), e);
				}
				showIntensityOptions(new ArrayList<>(Arrays.asList(event.intensity.options)), event.intensity.text, intensitySelected);
			}
		}
		if (event.optionGroups != null) {
			if (!event.optionGroups.isEmpty()) {
				// Edit mode passes eventId and also hands over the edited event under editEvent;
				// new events pass the definition's eventTypeID.
				showOptionGroup(eventId, true);
			}
		}
		// One note fragment serves both notes and camera, and the definition's two flags tell it
		// which to offer.
		if (event.camera || event.note) {
			showNoteEntry(event, editableEvent);
		}
	}

	/**
	 * Chooses between edit and new setup. For a new event the date starts at now, the duration at
	 * 0, and rating and intensity at -1, the value saveEvent later treats as no choice.
	 */
	private void populateNewEventFields(EventDefinition event) {
		if (editableEvent != null) {
			populateEditFields(event);
		} else {
			if (!observationPeriod) {
				showDateTimePicker(Calendar.getInstance().getTime());
				showLocationEntry(false);
			}
			if (event.duration != null) {
				if (event.duration.required) {
					showDurationEntry(event.duration.text, event.duration.measurement, event.duration.interval, 0);
				}
			}
			if (event.rating != null) {
				if (event.rating.required) {
					showRatingOptions(new ArrayList<>(Arrays.asList(event.rating.options)), event.rating.text, -1);
				}
			}
			if (event.intensity != null) {
				// Intensity appears whenever the definition lists options, even if it is not
				// required; its required flag is checked only when saving.
				if (event.intensity.options.length > 0) {
					showIntensityOptions(new ArrayList<>(Arrays.asList(event.intensity.options)), event.intensity.text, -1);
				}
			}
			if (event.optionGroups != null) {
				if (!event.optionGroups.isEmpty()) {
					showOptionGroup(event.eventTypeID, false);
				}
			}
			if (event.camera || event.note) {
				showNoteEntry(event, null);
			}
		}
	}

    /**
     * Method to show options that a user can select
     * @param id the event ID passed to the option group fragment
     */
    private void showOptionGroup (String id, boolean edit) {
        optionGroupFragment = new EventOptionGroupsFragment();

	    Bundle args = new Bundle();
        args.putString("eventID", id);
	    if (edit) {
		    args.putParcelable("editEvent", org.parceler.Parcels.wrap(editableEvent));
	    }

        optionGroupFragment.setArguments(args);
        // Every show method adds to the same container under a fixed tag. onCreate's recreation
        // branch finds fragments by exactly these tags, so the tags must stay in step.
        // commitAllowingStateLoss lets the add go through even after state has been saved, though
        // such an add may then not be restored.
        getSupportFragmentManager().beginTransaction()
        .add(R.id.event_entry_page_container, optionGroupFragment, "event_option_group_container")
        .commitAllowingStateLoss();
    }

	/**
	 * Method to show intensity options that a user can select.
	 *
	 * @param intensity a collection of strings containing the intensity options.
	 */
	private void showIntensityOptions(ArrayList<String> intensity, String question, int selected) {
		// Intensity and rating use the same SegmentedControlFragment class and are told apart only
		// by their tags.
		intensityFragment = new SegmentedControlFragment();
		Bundle args = new Bundle();
		args.putStringArrayList("options", intensity);
		args.putString("question", question);
		args.putInt("selectedOption", selected);

		intensityFragment.setArguments(args);
		getSupportFragmentManager().beginTransaction()
		.add(R.id.event_entry_page_container, intensityFragment, "intensity")
		.commitAllowingStateLoss();
	}

    /**
     * Method to show rating options that a user can select.
     * @param rating    a collection of strings containing the rating options.
     */
    private void showRatingOptions(ArrayList<String> rating, String question, int selected) {
        ratingFragment = new SegmentedControlFragment();
        Bundle args = new Bundle();
        args.putStringArrayList("options", rating);
		args.putString("question", question);
		args.putInt("selectedOption", selected);

        ratingFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction()
        .add(R.id.event_entry_page_container, ratingFragment, "rating")
        .commitAllowingStateLoss();
    }

    /**
     * Method that allows users to select the date and time when the event occurred
     */
    private void showDateTimePicker(Date date) {
		dateFragment = new TimePickerFragment();
		Bundle args = new Bundle();
		// The start date is now for a new event, or the stored timestamp when editing.
		args.putSerializable("date", date);

		dateFragment.setArguments(args);
		getSupportFragmentManager().beginTransaction()
			.add(R.id.event_entry_page_container, dateFragment, "date")
			.commitAllowingStateLoss();
	}

	/**
	 * Method that allows users to enter the location when the event occurred
	 */
	private void showLocationEntry(boolean edit) {
		locationFragment = new EventLocationEntryFragment();
		Bundle args = new Bundle();
		// Only edits pass the existing event; a new event's location fragment gets no editEvent
		// argument.
		if (edit) {
			args.putParcelable("editEvent", org.parceler.Parcels.wrap(editableEvent));
		}
		locationFragment.setArguments(args);

		getSupportFragmentManager().beginTransaction()
			.add(R.id.event_entry_page_container, locationFragment, "location")
			.commitAllowingStateLoss();
	}

	/**
	 * Method that allows users to enter notes including pictures
	 */
    private void showNoteEntry(EventDefinition event, Event previousEvent) {
        noteFragment = new NoteFragment();
	    Bundle args = new Bundle();
        args.putBoolean("camera", event.camera);
        args.putBoolean("note", event.note);
        args.putString("noteHint", event.description);
	    // A new event has no previous event, so editNote is sent as null.
	    String eventNote = (previousEvent == null) ? null : previousEvent.note;
	    args.putString("editNote", eventNote);
	    noteFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.event_entry_page_container, noteFragment, "note")
                .commitAllowingStateLoss();
    }

    /**
     * Method that allows users to enter duration
     */
    private void showDurationEntry(String title, String measurement, int interval, int seekval) {
        durationFragment = new DurationSliderFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("measurement", measurement);
        args.putInt("interval", interval);
        // seekProgress is the starting slider value: 0 for new events, or the parsed stored
        // duration when editing.
        args.putInt("seekProgress", seekval);

        durationFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.event_entry_page_container, durationFragment, "duration")
                .commitAllowingStateLoss();
    }

	/**
	 * Cycle through all the fields of the  EventDefinition fill things out
	 * and validate before sending up
	 */
	private void saveEvent() {
		// valid turns false on the first missing required answer. Later misses keep it false but
		// skip their own toast, so each save attempt shows one message.
		boolean valid = true;
		// Records whether the main event got any content; when it stays false, only events added
		// by the option groups are posted.
		boolean anything = false;
		Event event = new Event();
		// Reset so a retried save does not post events collected by an earlier attempt.
		eventsToSave = new ArrayList<>();
		//Get info from editable event is there is such a thing
		if (editableEvent != null) {
			// Editing reuses the edited event object, so the answers are written into it directly.
			event = editableEvent;
		}
		//check for duration
		if ((eventDefinition.duration != null) && (eventDefinition.duration.required)) {
			// Duration and rating are read only when required, which is the same condition under
			// which setup created their fragments.
			event.duration = Integer.toString(durationFragment.getSelectedDuration());
			anything = true;
		}
		//check for rating and intensity
		if ((eventDefinition.rating != null) && (eventDefinition.rating.required)) {
			event.rating = Integer.toString(ratingFragment.getSelectedIndex());
			// An index of -1 means no choice was made. For example, with nothing tapped the rating
			// becomes "-1" and the save is blocked with a rating toast.
			if ((event.rating).equals("-1") && eventDefinition.rating.required) {
				Toasts.showForgotDataToast(this, getString(R.string.select_a_rating));
				valid = false;
			}
			anything = true;
		}
		if (intensityFragment != null) {
			// Intensity is read whenever its fragment exists, but an unset intensity blocks saving
			// only when the definition marks it required.
			event.intensity = Integer.toString(intensityFragment.getSelectedIndex());
			if ((event.intensity).equals("-1") && eventDefinition.intensity.required) {
				if (valid) {
					Toasts.showForgotDataToast(this, getString(R.string.select_an_intensity));
				}
				valid = false;
			}
			anything = true;
		}
		//Get pictures and notes
		if (eventDefinition.camera || eventDefinition.note) {
			// notes must be non-null here because isEmpty is called on it. An empty note leaves
			// any earlier note on an edited event unchanged.
			String notes = noteFragment.getNoteText();
			noteFragment.hideKeyboard();
			Uri image = noteFragment.getImageUri();
			if (!notes.isEmpty()) {
				event.note = notes;
			}
			if (image != null) {
				event.imageUri = image.toString();
			}
			anything = true;
		}

		//Get selections from option groups
		ArrayList<String> selections = new ArrayList<>();
		if ((eventDefinition.optionGroups != null) && (!eventDefinition.optionGroups.isEmpty())) {
			// collectSelections fills two outputs: the selection texts for this event, plus any
			// whole extra events added to eventsToSave.
			optionGroupFragment.collectSelections(eventsToSave, selections);
			if (!selections.isEmpty()) {
				anything = true;
			}
			//check to verify that at least one option is selected
			if (selections.isEmpty() && eventDefinition.optionGroupSelectionRequired && eventsToSave.isEmpty()) {
				if (valid) {
					Toasts.showForgotDataToast(this, getString(R.string.select_an_option));
				}
				valid = false;
			}
			//Save Significant Event as title
			if (eventDefinition.eventTypeID.equals("SIGNIFICANT_EVENT") && !selections.isEmpty()) {
				event.title = selections.get(0);
			}
			//save selections
			event.selectedOptions = selections.toArray(new String[selections.size()]);
		}
		//Only save when validation passed
		if (valid) {
			//cycle through events that have been added and add common information to them
			if (anything) {
				// The main event is added only if some field contributed, and its type id always
				// comes from the definition.
				event.eventTypeID = eventDefinition.eventTypeID;
				eventsToSave.add(event);
			}
			SessionManager session = SessionManager.getInstance();
			// Every event, including extra ones from option groups, gets the same author, time,
			// dependent, location and observation flag.
			for (Event e : eventsToSave) {
				// MY_TARGET events keep the choice as their title instead of as options. No
				// selection gives the definition's optionGroupText, otherwise the first selection
				// is used, and the options are then emptied.
				if (eventDefinition.eventTypeID.equals("MY_TARGET")) {
					if ((e.selectedOptions == null) || (e.selectedOptions.length == 0)) {
						e.title = eventDefinition.optionGroupText;
					} else {
						e.title = e.selectedOptions[0];
					}
					e.selectedOptions = new String[0];
				} else {
					// Other events keep any title already set, such as the SIGNIFICANT_EVENT one,
					// and always leave with a non-null options array.
					if (e.title == null) {
						e.title = eventDefinition.title;
					}
					if ((e.selectedOptions == null) || (e.selectedOptions.length == 0)) {
						e.selectedOptions = new String[0];
					}
				}
				e.authorId = session.getMentisUser().getMentisId();
				e.authorName = session.getMentisUser().getName();
				// Without a date picker, as in an observation period, the time of saving is used.
				e.timestamp = (dateFragment == null) ? new Date(System.currentTimeMillis()) : dateFragment.getDate();
				e.uid = session.getDependent().getUid();
				e.eventLocation = (locationFragment == null) ? null : locationFragment.getEventLocation();
				// saveEvent itself never finishes the screen; the outcome comes back through
				// DataPostedEvent, which does.
				e.setDuringObservationPeriod(observationPeriod);
			}
			// Google analytics tracker
			((MobileApplication) getApplication()).tracker.send(new HitBuilders.EventBuilder().setCategory("Event")
				.setAction("Log Event")
				.setLabel(eventDefinition.title).build());
			//Post the events
			AssessmentManager.postEvents(eventsToSave, session.getDependent().getUid());
		}
	}

    /**
     * Listen to and handle the post events
     * @param result    The result of the post operation with the status code
     */
    @com.squareup.otto.Subscribe
    public void DataPostedEvent(IntResult result) {
        // Acts only on results named "Event" or "PictureLoaded"; other results on the bus are
        // ignored.
        if (result.name.equals("Event") || result.name.equals("PictureLoaded")) {
            MobileApplication application = (MobileApplication) getApplication();
            Tracker tracker = application.tracker;
            tracker.send(new HitBuilders.TimingBuilder()
	            .setCategory("Event")
	            .setValue(new Date().getTime())
	            .setVariable("Event Posted")
	            .setLabel("").build());
			// number is a status code: 0 success, 2 the offline case, 1 failure. Any other value
			// shows no toast but still finishes the screen.
			if (result.number == 0) {
				Toasts.showSuccessToast(this, eventDefinition.title);
                if (!eventsToSave.isEmpty()) {
                    // Refreshes events using the uid of the first posted event; an empty list
                    // skips the refresh.
                    AssessmentManager.forceFetchEvents(eventsToSave.get(0).uid, true);
                }
			} else if (result.number == 2) {
				Toasts.showOfflinePostToast(this);
			} else if (result.number == 1) { //failed to post response
				Toast toast = Toast.makeText(this,"EVENT POST FAILED",Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER,0,0);
				toast.show();
			}
			// Only a save from the menu done action outside an observation period opens
			// MainActivity. In every case the screen then finishes, even after a failed post.
			if (!returnToCaller && !observationPeriod) {
				Intent intent = new Intent(EventInputActivity.this, MainActivity.class);
				startActivity(intent);
				returnToCaller = false;
			}
			finish();
        }
    }
}
