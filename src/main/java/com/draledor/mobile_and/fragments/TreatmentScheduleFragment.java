/*
 * Shows the selected dependent's appointments for the current week, grouped by weekday in an
 * expandable list with pull to refresh. onCreateView fixes the uid, builds seven empty day groups
 * and wires the refresh, scroll and add controls. onResume (after the base class registers the
 * bus) asks AssessmentManager to load the week and starts the spinner. Results come back as bus
 * events: a matching ListResult rebuilds the groups through populateAppointments, and an IntResult
 * after a post shows a toast and reloads. A dependent change swaps the uid, so results for the old
 * uid are then ignored.
 */
package com.draledor.mobile_and.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.draledor.jake.trial.aut2001.R;
import com.draledor.mobile_and.MobileApplication;
import com.draledor.mobile_and.activities.AppointmentActivity;
import com.draledor.mobile_and.adapters.TreatmentExpandListAdapter;
import com.draledor.mobile_and.models.treatments.TreatmentAppointment;
import com.draledor.mobile_and.models.treatments.TreatmentExpandListGroup;
import com.draledor.mobile_and.results.DependentResult;
import com.draledor.mobile_and.results.IntResult;
import com.draledor.mobile_and.results.ListResult;
import com.draledor.mobile_and.services.AssessmentManager;
import com.draledor.mobile_and.services.SessionManager;
import com.draledor.mobile_and.util.DateUtils;
import com.draledor.mobile_and.util.Toasts;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class TreatmentScheduleFragment extends EventBusFragment {
    @BindView(R.id.treatment_main_current_date) protected TextView dateView;
    @BindView(R.id.treatment_expandable_listview) protected ExpandableListView expandableListView;
    @BindView(R.id.treatment_add_appointment_button) protected ImageView addAppointment;
    @BindView(R.id.appointments_pull_to_refresh) protected SwipeRefreshLayout refreshLayout;

    private static final String TAG = TreatmentScheduleFragment.class.getSimpleName();

    private TreatmentExpandListAdapter adapter;
    private ArrayList<TreatmentExpandListGroup> groups;
    /**
     * Set only by onAppointmentsAvailable, so populateAppointments needs a matching result to have
     * arrived first.
     */
    private List<TreatmentAppointment> appointments; //User's current week appointments

    /**
     * Assigned in onCreateView, which runs before onResume, so the first load already has it;
     * onDependentChangedEvent replaces it later.
     */
    private String uid;

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The spinner started here stays on until a matching result arrives, a post fails, or
        // onPause stops it.
        AssessmentManager.loadThisWeekAppointments(uid);
        refreshLayout.setRefreshing(true);

        Tracker analytics = ((MobileApplication)getActivity().getApplication()).tracker;
        analytics.setScreenName("Treatment");
        analytics.send(new HitBuilders.AppViewBuilder().build());
        AssessmentManager.startAppointmentUpdate(uid);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_treatment_main, container, false);
        ButterKnife.bind(this, rootView);

        updateDateHeader();
        uid = SessionManager.getInstance().getDependent().getUid();
        groups = new ArrayList<TreatmentExpandListGroup>();
        // Sunday first, the same order populateAppointments uses when it rebuilds the groups.
        String[] days = new String[]{"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday","Friday","Saturday"};

        for (String day : days){
            TreatmentExpandListGroup g = new TreatmentExpandListGroup();
            g.setName(day);
            groups.add(g);
            // Each pass builds a new adapter over the same groups list; the one left after the
            // seventh pass is the one populateAppointments notifies, and it sees later changes to
            // groups.
            adapter = new TreatmentExpandListAdapter(getActivity(), groups);
            expandableListView.setAdapter(adapter);
        }

        refreshLayout.setColorSchemeResources(
                R.color.event_color_blue, R.color.mentis_nav_background,
                R.color.mentis_background_orange, android.R.color.holo_green_dark);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Tracker analytics = ((MobileApplication)getActivity().getApplication()).tracker;
                analytics.send(new HitBuilders.EventBuilder().setCategory("Treatment").setAction("Pulled to refresh").setLabel("").build());

                // A swipe asks for both a timeline fetch and an appointment refresh; the list
                // changes only when the bus delivers the resulting ListResult.
                AssessmentManager.forceFetchTimeline(uid);
                AssessmentManager.refreshAppointments(uid);
            }
        });

        expandableListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // Pull to refresh only when the list is scrolled to the top
                int topRowVerticalPosition =
                        (expandableListView == null || expandableListView.getChildCount() == 0) ?
                                0 : expandableListView.getChildAt(0).getTop();
                // An empty list counts as top 0, so the swipe stays enabled when there is nothing
                // to scroll.
                refreshLayout.setEnabled(topRowVerticalPosition >= 0);
            }
        });

        addAppointment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity().getBaseContext(), AppointmentActivity.class);
                // Opens AppointmentActivity to add an appointment, with request code 9987.
                startActivityForResult(intent, 9987);
            }
        });

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the spinner and its animation so one left running from onResume is not still
        // showing when the screen returns.
        refreshLayout.setRefreshing(false);
        refreshLayout.clearAnimation();
    }

    private void updateDateHeader() {
        SimpleDateFormat start = new SimpleDateFormat("MMM d", Locale.getDefault());
        SimpleDateFormat end = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());
        // The start omits the year and the end adds it, both in the device locale, giving the form
        // "MMM d - MMM d, yyyy".
        String startString = start.format(DateUtils.startOfWeek());
        String endString = end.format(DateUtils.endOfWeek());
        dateView.setText(startString + " - " + endString);
    }

    @com.squareup.otto.Subscribe
    public void onAppointmentsAvailable(ListResult<TreatmentAppointment> result) {
        // All three checks must pass: the result type, the current uid (which drops late results
        // for a previous dependent), and the roles. The roles check is a substring match on the
        // array's text form. If any check fails, the result is ignored and the spinner is left as
        // it was.
        if (result.name.equals("treatmentAppointment") && result.value.equals(uid) &&
                Arrays.toString(SessionManager.getInstance().getMentisUser().getRoles()).contains("ROLE_PRIMARY_CAREGIVER")) {
            appointments = result.items;
            Log.d(TAG, "Appointments received");
            populateAppointments();
            refreshLayout.setRefreshing(false);
        }
    }

    @com.squareup.otto.Subscribe
    public void DataPostedEvent(final IntResult result) {
        // The adapter check limits this to after onCreateView. Code 0 shows success, 2 the offline
        // notice and 1 the failure toast; any other number shows nothing.
        if (result.name.equals("treatmentAppointment") && adapter != null) {
            if (result.number == 0) {
                Toasts.showSuccessToast(getActivity().getApplicationContext(), "Appointments");
            } else if (result.number == 2) {
                Toasts.showOfflinePostToast(getActivity().getApplicationContext());
            } else if (result.number == 1) {
                Toast failed = Toast.makeText(getActivity(), "Syncing Appointment Failed", Toast.LENGTH_LONG);
                failed.setGravity(Gravity.CENTER, 0, 0);
                failed.show();
            }

            // Queued on the layout's thread. After a failure (1) the spinner stops. Any other code
            // restarts it and reloads the week, so a saved or queued appointment shows up after
            // the next ListResult.
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (result.number == 1) {
                        refreshLayout.setRefreshing(false);
                    } else {
                        refreshLayout.setRefreshing(true);
                        AssessmentManager.loadThisWeekAppointments(uid);
                    }
                }
            });
        }
    }

    public void populateAppointments() {

        Log.d(TAG, "Populating appointments expandable list");

        // Creating a group for each weekday
        TreatmentExpandListGroup monday = new TreatmentExpandListGroup();
        TreatmentExpandListGroup tuesday = new TreatmentExpandListGroup();
        TreatmentExpandListGroup wednesday = new TreatmentExpandListGroup();
        TreatmentExpandListGroup thursday = new TreatmentExpandListGroup();
        TreatmentExpandListGroup friday = new TreatmentExpandListGroup();
        TreatmentExpandListGroup saturday = new TreatmentExpandListGroup();
        TreatmentExpandListGroup sunday = new TreatmentExpandListGroup();

        monday.setName("Monday");
        tuesday.setName("Tuesday");
        wednesday.setName("Wednesday");
        thursday.setName("Thursday");
        friday.setName("Friday");
        saturday.setName("Saturday");
        sunday.setName("Sunday");

        for (TreatmentAppointment app : appointments) {
            // The weekday name is formatted in the device locale and compared without case to the
            // day string resources. A date matching none of them falls into Saturday, so a Tuesday
            // start goes to tuesday only when it equals R.string.tues.
            SimpleDateFormat day = new SimpleDateFormat("EEEE", Locale.getDefault());
            String date = day.format(app.startDate.getTime());
            ArrayList<TreatmentAppointment> chList;
            if (date.equalsIgnoreCase(getString(R.string.sun))) {
                chList = sunday.getItems();
                sunday.setItems(chList);
            } else if (date.equalsIgnoreCase(getString(R.string.mon))) {
                chList = monday.getItems();
                monday.setItems(chList);
            } else if (date.equalsIgnoreCase(getString(R.string.tues))) {
                chList = tuesday.getItems();
                tuesday.setItems(chList);
            } else if (date.equalsIgnoreCase(getString(R.string.wed))) {
                chList = wednesday.getItems();
                wednesday.setItems(chList);
            } else if (date.equalsIgnoreCase(getString(R.string.thur))) {
                chList = thursday.getItems();
                thursday.setItems(chList);
            } else if (date.equalsIgnoreCase(getString(R.string.fri))) {
                chList = friday.getItems();
                friday.setItems(chList);
            } else {
                chList = saturday.getItems();
                saturday.setItems(chList);
            }
            // The appointment is added to the list the group itself returned and kept, so it shows
            // under that day.
            chList.add(app);
        }

        groups.clear();
        groups.add(sunday);
        groups.add(monday);
        groups.add(tuesday);
        groups.add(wednesday);
        groups.add(thursday);
        groups.add(friday);
        groups.add(saturday);

        // Keep the scroll position across the refresh
        int index = this.expandableListView.getFirstVisiblePosition();
        View v = this.expandableListView.getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();

        adapter.notifyDataSetChanged();

        this.expandableListView.invalidate();

        // Every day group is expanded after each rebuild, so all appointments are visible without
        // tapping.
        for (int i = 0; i < groups.size(); i++) {
            expandableListView.expandGroup(i);
        }

        this.expandableListView.setGroupIndicator(null);
        this.expandableListView.setSelectionFromTop(index, top);

        Log.d(TAG, "Populating appointments expandable list complete");
    }

    @com.squareup.otto.Subscribe
    public void onDependentChangedEvent(DependentResult result) {
        // Replacing the uid first makes the uid check in onAppointmentsAvailable accept only
        // results for the new dependent.
        uid = result.value;
        AssessmentManager.loadThisWeekAppointments(uid);
        Tracker analytics = ((MobileApplication)getActivity().getApplication()).tracker;
        analytics.send(new HitBuilders.EventBuilder().setCategory("Treatment").setAction("Dependent Changed").setLabel("").build());
    }
}
