/*
 * Shows the current dependent's event definitions in two grids, frequent and all. Tapping an item
 * either opens an input screen or, during an observation period, posts a quick event straight
 * away. The grid contents are requested in onResume and arrive later through the @Subscribe
 * methods, which are filtered by the uid captured in onCreate. ObservationTimerEvent toggles
 * observationPeriodActive, and that flag decides which list the all-events grid shows, how
 * openEvent handles a tap, and whether the back key and home button work. logObservationEvent sets
 * eventStartTime and DataPostedEvent reads it to report posting time.
 */
package com.draledor.mobile_and.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.draledor.jake.trial.aut2001.R;
import com.draledor.mobile_and.MobileApplication;
import com.draledor.mobile_and.adapters.EventGridAdapter;
import com.draledor.mobile_and.layouts.CustomGridView;
import com.draledor.mobile_and.models.events.Event;
import com.draledor.mobile_and.models.events.EventDefinition;
import com.draledor.mobile_and.results.AssessmentResult;
import com.draledor.mobile_and.results.CountResult;
import com.draledor.mobile_and.results.IntResult;
import com.draledor.mobile_and.results.ListResult;
import com.draledor.mobile_and.services.AssessmentManager;
import com.draledor.mobile_and.services.SessionManager;
import com.draledor.mobile_and.util.Toasts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The Event Popup is for logging mood and quick events.
 */
public class EventPopupActivity extends AbstractBusActivity {

    /**
     * Backs the all-events grid. Its contents switch between observableEvents during an
     * observation period and allEvents otherwise, through updateEvents.
     */
    private EventGridAdapter allAdapter;
    private EventGridAdapter frequentAdapter;
    private final String tag = this.getClass().getSimpleName();
    /**
     * Replaced wholesale by result.items in onEventDefinitionUpdate, so new contents reach
     * allAdapter only through the updateEvents calls, not through the empty list handed to its
     * constructor.
     */
    private List<EventDefinition> allEvents;
    /**
     * Cleared and refilled in place in onEventDefinitionUpdate, so it stays the same list object
     * that was handed to frequentAdapter in onCreate.
     */
    private List<EventDefinition> frequentEvents;
    /**
     * Passed as the second argument of updateEvents whenever the full list is shown. It is
     * reloaded from AssessmentManager on each loadFrequentEvents call.
     */
    private List<EventDefinition> dependentFrequentEvents;
    /**
     * The observable subset of allEvents, rebuilt by sortObservableEvents. It is the only list
     * shown while an observation period is active.
     */
    private List<EventDefinition> observableEvents;
    private CustomGridView allGrid;
    private CustomGridView frequentGrid;
    private View measuringView;
    private String uid;

    /**
     * Set to true by a timer result with code 0 and back to false by code 1; it starts as false.
     */
    private boolean observationPeriodActive;
    /**
     * Boxed Long that stays null until the first observation event is posted.
     */
    private Long eventStartTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Captured once; incoming ListResults are compared against it so results for other
        // dependents are ignored.
        uid = SessionManager.getInstance().getDependent().getUid();
        setContentView(R.layout.activity_event_popup);

        setupToolbar();

        dependentFrequentEvents = new ArrayList<>();

        // Keeps the empty list when there is no last dependent, so later updateEvents calls still
        // get a non-null list.
        if (SessionManager.getInstance().getMentisUser().getLastDependent() != null) {
            dependentFrequentEvents = AssessmentManager.getDailyEventDefinitions(SessionManager.getInstance().getMentisUser().getLastDependent());
        }

        frequentEvents = new ArrayList<>();
        allEvents = new ArrayList<>();
        observableEvents = new ArrayList<>();

        // Pre-measure a view so we can set our grid columns.
        measuringView = getLayoutInflater().inflate(R.layout.event_item_layout, null);
        // The same width is applied to both grids, so their columns line up.
        int measuredWidth = measureWidth(measuringView);

        frequentAdapter = new EventGridAdapter(this, frequentEvents, getSupportFragmentManager());
        frequentGrid = (CustomGridView) findViewById(R.id.frequentEventGridView);
        frequentGrid.setExpanded(true);
        frequentGrid.setColumnWidth(measuredWidth);
        frequentGrid.setAdapter(frequentAdapter);

        allAdapter = new EventGridAdapter(this, allEvents, getSupportFragmentManager());
        allGrid = (CustomGridView) findViewById(R.id.allEventGridView);
        allGrid.setExpanded(true);
        allGrid.setColumnWidth(measuredWidth);
        allGrid.setAdapter(allAdapter);

        allGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
                // Looks up the item through the adapter rather than allEvents, because the grid
                // may be showing observableEvents at the time of the tap.
                EventDefinition event = allAdapter.getEventDefinition(position);
                openEvent(event);
            }
        });

        frequentGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
                EventDefinition event = frequentAdapter.getEventDefinition(position);
                openEvent(event);
            }
        });

        refreshData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // These requests complete asynchronously; their results come back through
        // onEventDefinitionUpdate and DataUpdateEvent.
        AssessmentManager.fetchEventDefinitions(uid);
        AssessmentManager.loadFrequentEvents(uid);
        loadFrequentEvents(SessionManager.getInstance().getMentisUser().getLastDependent());
    }

    /**
     * Add an active toolbar to the activity.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.event_popup_toolbar);
        setSupportActionBar(toolbar);
        // The built-in title is hidden and the custom title and subtitle TextViews are used
        // instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView customSubtitle = (TextView) findViewById(R.id.toolbar_custom_subtitle);
        customSubtitle.setText(getString(R.string.events_reporting_title));
        customSubtitle.setVisibility(View.VISIBLE);

        TextView customTitle = (TextView) findViewById(R.id.toolbar_custom_title);
        customTitle.setText(SessionManager.getInstance().getDependent().getFirstName());

    }


    private void refreshData() {

        getSupportFragmentManager();

    }

    /**
     * Open the selected event.
     */
    private void openEvent(EventDefinition selection) {

        String eventType = selection.eventTypeID;

        // During an observation period, an event without a follow-up is posted at once with no
        // input screen. All other taps open an input activity.
        if (observationPeriodActive && selection != null && !selection.hasFollowup) {

            logObservationEvent(selection);

        } else {

            Intent eventInputIntent;

            // MOOD_REPORT opens its own screen and gets no eventID extra; every other type passes
            // its eventTypeID to EventInputActivity.
            if (eventType.equals("MOOD_REPORT")) {
                eventInputIntent = new Intent(this, MoodReportActivity.class);
            } else {
                eventInputIntent = new Intent(this, EventInputActivity.class);
                eventInputIntent.putExtra("eventID", eventType);
            }
            eventInputIntent.putExtra("isObservationPeriod", observationPeriodActive);
            startActivity(eventInputIntent);
        }
    }

    private void logObservationEvent(EventDefinition selectedEventOption) {

        SessionManager manager = SessionManager.getInstance();

        // A single event is placed in a list because postObservationEvents takes a list; the loop
        // below fills in the fields every posted event shares.
        ArrayList<Event> events = new ArrayList<>();

        Event event = new Event();
        event.duration = null;
        event.rating = null;
        event.intensity = null;
        event.note = "";
        event.selectedActivities = new String[]{};

        // Only MY_TARGET with non-empty option groups takes its title from the first option of the
        // first group. In every other case title stays null and the loop falls back to the
        // definition's title.
        if (selectedEventOption.optionGroups != null && !selectedEventOption.optionGroups.isEmpty()) {
            if (selectedEventOption.eventTypeID.equals("MY_TARGET")) {
                event.title = selectedEventOption.optionGroups.iterator().next().options.iterator().next().title;
            }
        }

        event.eventTypeID = selectedEventOption.eventTypeID;
        events.add(event);

        for (Event eventItem : events) {

            if (eventItem.title == null) {
                eventItem.title = selectedEventOption.title;
            }

            // Replaces a null selection with an empty array so the posted event never carries null
            // selectedOptions.
            if (eventItem.selectedOptions == null || eventItem.selectedOptions.length == 0) {
                eventItem.selectedOptions = new String[]{};
            }

            eventItem.authorId = manager.getMentisUser().getMentisId();
            eventItem.authorName = manager.getMentisUser().getName();
            eventItem.timestamp = new Date(System.currentTimeMillis());
            eventItem.eventLocation = null;
            eventItem.uid = manager.getDependent().getUid();
            eventItem.setDuringObservationPeriod(true);

        }

        // track in google analytics
        MobileApplication application = (MobileApplication) getApplication();
        application.tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Event")
                .setAction("Log Event")
                .setLabel(selectedEventOption.title)
                .build());

        // Recorded just before posting so DataPostedEvent can measure elapsed milliseconds.
        eventStartTime = new Date().getTime();

        // The outcome comes back as an IntResult named ObservationEvent.
        AssessmentManager.postObservationEvents(events, SessionManager.getInstance().getDependent().getUid());

    }

    // GA timing for event posting

    @com.squareup.otto.Subscribe
    public void DataPostedEvent(IntResult intResult) {
        // Sends elapsed time as now minus eventStartTime, for example 1500 ms if the result
        // arrives 1.5 s after posting. Result number 0 shows the success toast, 2 the offline
        // toast and 1 a failure toast; any other number shows nothing.
        if (intResult.name.equals("ObservationEvent")) {
            // track in google analytics
            MobileApplication application = (MobileApplication) getApplication();
            application.tracker.send(new HitBuilders.TimingBuilder()
                    .setCategory("Event")
                    .setValue(new Date().getTime() - eventStartTime)
                    .setVariable("Event Posted")
                    .setLabel("")
                    .build());

            // Success toast
            if (intResult.number == 0) {
                Toasts.showSuccessToast(this, "");
            } else if (intResult.number == 2) {
                Toasts.showOfflinePostToast(this);
            } else if (intResult.number == 1) {
                Toast toast = Toast.makeText(EventPopupActivity.this, "OBSERVATION PERIOD EVENT POST FAILED", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
                toast.show();
            }

        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // During an observation period the home button only shows a toast. It returns true in
            // both branches, so the superclass never handles home.
            case android.R.id.home:
                // Called when the user presses the app icon on the actionbar.
                if (observationPeriodActive) {
                    Toast.makeText(this, getString(R.string.observation_period_back_pressed), Toast.LENGTH_LONG).show();
                } else {
                    onBackPressed();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Temporarily adds the view to a throwaway FrameLayout with wrap-content list params so it has
     * layout params to measure with. It reads the measured width and then detaches the view again.
     */
    private int measureWidth(View child) {
        FrameLayout parent = new FrameLayout(this);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);
        parent.addView(child, lp);
        child.forceLayout();

        // Raw spec value: UNSPECIFIED mode with a size of 1000.
        int spec;
        spec = 1000;

        child.measure(spec, spec);

        int measuredWidth = child.getMeasuredWidth();
        parent.removeAllViews();

        return measuredWidth;
    }

    /**
     * Skips null entries and sorts with EventDefinition's natural ordering. It must run after
     * allEvents is replaced, or the observation grid shows stale items.
     */
    private void sortObservableEvents() {
        observableEvents.clear();
        for (EventDefinition event : allEvents) {
            if (event != null && event.observable) observableEvents.add(event);
        }
        Collections.sort(observableEvents);
    }

    @com.squareup.otto.Subscribe
    public void onEventDefinitionUpdate(ListResult<EventDefinition> result) {
        SessionManager sessionManager = SessionManager.getInstance();
        // The EventDefinition branch replaces allEvents, rebuilds the observable subset and
        // refreshes the adapter. The frequentEvents branch also requires a current dependent. Both
        // branches ignore results whose value is not this screen's uid.
        if (result.name.equals("EventDefinition") && result.value.equals(uid)) {
            allEvents = result.items;
            sortObservableEvents();
            loadFrequentEvents(uid);
        } else if (result.name.equals("frequentEvents") && sessionManager.getDependent() != null && result.value.equals(uid)) {
            frequentEvents.clear();
            frequentEvents.addAll(result.items);
            frequentAdapter.updateEvents(result.items, dependentFrequentEvents);
            frequentAdapter.notifyDataSetChanged();

            // Only ever shows the title here, and not during an observation period, whose
            // ObservationTimerEvent hides it with the frequent grid.
            if (!result.items.isEmpty() && !observationPeriodActive) {
                findViewById(R.id.frequentTitle).setVisibility(View.VISIBLE);
            }
        }
    }

    @com.squareup.otto.Subscribe
    public void DataUpdateEvent(AssessmentResult assessmentResult) {
        // Any change to events or frequent events re-requests frequent events for the uid in the
        // result and reapplies the grid lists.
        if (assessmentResult.name.equals("Event") || assessmentResult.name.equals("frequentEvents")) {
            AssessmentManager.loadFrequentEvents(assessmentResult.value);
            loadFrequentEvents(SessionManager.getInstance().getMentisUser().getLastDependent());
        }
    }

    @com.squareup.otto.Subscribe
    public void ObservationTimerEvent(CountResult countResult) {
        // Code 0 starts an observation period: observable events only, frequent grid and title
        // hidden, scroll to top. Code 1 ends it, restores both grids and opens the mood report.
        // Other codes change nothing.
        if (countResult.name.equals("ObservationTimer")) {
            // observationPeriod
            TextView title = (TextView) findViewById(R.id.allEventTitle);
            TextView frequentTitle = (TextView) findViewById(R.id.frequentTitle);

            if (countResult.code == 0) {
                title.setText(R.string.chooser_observation_events);
                frequentTitle.setVisibility(View.GONE);
                allAdapter.updateEvents(observableEvents, null);
                allAdapter.notifyDataSetChanged();
                observationPeriodActive = true;
                frequentGrid.setVisibility(View.GONE);

                ScrollView fragmentView = (ScrollView) findViewById(R.id.eventPopupFragmentView);
                fragmentView.smoothScrollTo(0, 0);

            } else if (countResult.code == 1) {
                title.setText(R.string.chooser_all_events);
                frequentTitle.setVisibility(View.VISIBLE);
                frequentGrid.setVisibility(View.VISIBLE);
                allAdapter.updateEvents(allEvents, dependentFrequentEvents);
                allAdapter.notifyDataSetChanged();
                observationPeriodActive = false;

                // Launch the mood report.
                Intent moodIntent = new Intent(this, MoodReportActivity.class);
                moodIntent.putExtra("isObservationPeriod", true);
                startActivity(moodIntent);

            }
        }
    }

    private void loadFrequentEvents(String uid) {
        // Sorts allEvents in place and then pushes the list that matches the current observation
        // state into the adapter.
        dependentFrequentEvents = AssessmentManager.getDailyEventDefinitions(uid);
        Collections.sort(allEvents);
        if (observationPeriodActive) {
            allAdapter.updateEvents(observableEvents, null);
        } else {
            allAdapter.updateEvents(allEvents, dependentFrequentEvents);
        }
        allAdapter.notifyDataSetChanged();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key during an observation period, so the screen cannot be left until
        // the timer reports code 1.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (observationPeriodActive)) {
            Toast.makeText(this, getString(R.string.observation_period_back_pressed), Toast.LENGTH_LONG).show();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

}
