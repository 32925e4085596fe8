/*
 * Shows a dashboard card of upcoming appointments for the current patient, split into a today
 * group and a next-two-days group in an expandable list. onResume requests appointments for
 * patientId. onAppointmentsUpdate filters the incoming ListResult event by name and patient,
 * rebuilds the groups in populateAppointments and resizes the list. updateListHeight hides the
 * whole fragment while there are no appointments, fixes the list's height to the measured size of
 * its rows, and reruns whenever a group expands or collapses. A dependent change swaps patientId
 * and reloads, and tapping an appointment with a provider phone offers to open the dialer.
 */
package com.draledor.mobile_and.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.analytics.HitBuilders;
import com.draledor.jake.trial.aut2001.R;
import com.draledor.mobile_and.MobileApplication;
import com.draledor.mobile_and.adapters.TreatmentExpandableListAdapter;
import com.draledor.mobile_and.models.treatments.TreatmentAppointment;
import com.draledor.mobile_and.models.treatments.TreatmentExpandListGroup;
import com.draledor.mobile_and.results.DependentResult;
import com.draledor.mobile_and.results.ListResult;
import com.draledor.mobile_and.services.AssessmentManager;
import com.draledor.mobile_and.services.SessionManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Dashboard section listing the appointments of today and of the next two days.
 */
public class DashboardAppointmentsFragment extends UserFragment {

    @BindView(R.id.dashboardListAppointment) protected ExpandableListView expandableListView;
    @BindView(R.id.dashboardAppointmentNumber) protected TextView appointmentNumber;
    @BindView(R.id.dashboardButtonAppointmentText) protected TextView itemText;
    @BindView(R.id.dashboardAppointmentText) protected LinearLayout upcomingAppointmentText;

    private TreatmentExpandableListAdapter adapter;
    private View rootView;
    /**
     * Appointments last accepted from an event. The list starts empty and is sorted in place by
     * populateAppointments.
     */
    private List<TreatmentAppointment> appointments;
    /**
     * Holds exactly two groups once populated, today first, and is null until the first
     * populateAppointments call.
     */
    private ArrayList<TreatmentExpandListGroup> groups;
    private Context context;
    /**
     * Patient whose appointments are shown; incoming results for any other id are ignored.
     */
    private String patientId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        rootView = inflater.inflate(R.layout.dashboard_section_fragment_appointments, container, false);
        ButterKnife.bind(this, rootView);
        patientId = resolveUid();
        context = getActivity();

        appointments = new ArrayList<>();
        // groups is still null here; the real groups are handed over later through
        // adapter.setGroups.
        adapter = new TreatmentExpandableListAdapter(getActivity(), groups);
        expandableListView.setAdapter(adapter);

        // Resize the list after a group is expanded or collapsed
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                updateListHeight(adapter);
            }
        });
        expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                updateListHeight(adapter);
            }
        });

        // Runs once before any data arrives, so with no children the fragment is hidden until
        // appointments come in.
        updateListHeight(adapter);
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Looks the appointment up in this fragment's groups list, the same list passed to
                // the adapter, so group and child positions line up.
                TreatmentAppointment appointment = groups.get(groupPosition).getItems().get(childPosition);
                if (appointment.provider != null && appointment.provider.phone != null){
                    callProvider(appointment.provider.phone);
                }
                // Returning true marks the click as handled even when there is no phone to call.
                return true;
            }
        });

        appointmentNumber.setText(adapter.getTotalChildrenCount() + "  " + context.getString(R.string.appointments_today));
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume so returning to the dashboard refreshes the list.
        AssessmentManager.loadAppointments(patientId, true);
    }

    @OnClick(R.id.dashboardAppointmentButton)
    public void buttonOnClick() {

        // Toggles between the list and the summary text; the analytics event is sent only when
        // expanding.
        if(expandableListView.getVisibility() == View.GONE) {
            expandableListView.setVisibility(View.VISIBLE);
            upcomingAppointmentText.setVisibility(View.GONE);

            MobileApplication mobileApplication = (MobileApplication)getActivity().getApplication();
            mobileApplication.tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Dashboard")
                    .setAction("Expanded appointments")
                    .setLabel("")
                    .build());

        } else {
            expandableListView.setVisibility(View.GONE);
            upcomingAppointmentText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides this fragment when there are no appointments, shows it otherwise, and
     * resizes the expandable list to fit its groups and expanded children
     *
     * @param listAdapter  Must not be null
     */
    private void updateListHeight(TreatmentExpandableListAdapter listAdapter)
    {
        if (getActivity() != null) {

            if (listAdapter.getTotalChildrenCount() == 0)
            {
                // commitAllowingStateLoss lets the transaction run even after the activity's state
                // is saved, at the cost of that hide or show not being kept in the saved state.
                getActivity().getSupportFragmentManager().beginTransaction().hide(this).commitAllowingStateLoss();

            } else {

                getActivity().getSupportFragmentManager().beginTransaction().show(this).commitAllowingStateLoss();
            }
        }
        if (listAdapter == null || listAdapter.getTotalChildrenCount() == 0) return;

        int totalHeight = 0;
        // cache the width to avoid calling getSize multiple times

        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;


        // Measures each group header against the available width, which is screen width minus 15
        // dp on each side, with unconstrained height, and adds children only for expanded groups.
        // At density 2 on a 1080 px wide screen, for example, rows are measured at most 1080 − 60
        // = 1020 px wide.
        for(int i = 0; i < listAdapter.getGroupCount(); i++){
            View groupItem = listAdapter.getGroupView(i, false, null, expandableListView);
            int paddingPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15f, context.getResources().getDisplayMetrics());
            groupItem.measure(View.MeasureSpec.makeMeasureSpec(width - (paddingPx * 2), View.MeasureSpec.AT_MOST), View.MeasureSpec.UNSPECIFIED);


            totalHeight += groupItem.getMeasuredHeight();


            // if group is expanded
            if(expandableListView.isGroupExpanded(i)) {
                for(int j = 0; j < listAdapter.getChildrenCount(i); j++) {
                    View listItem = listAdapter.getChildView(i, j, false, null, expandableListView);

                    listItem.measure(View.MeasureSpec.makeMeasureSpec(width - (paddingPx * 2), View.MeasureSpec.AT_MOST), View.MeasureSpec.UNSPECIFIED);

                    totalHeight += listItem.getMeasuredHeight();

                }
            }
        }

        // Adds 10 dp of slack on top of the measured rows, which is 20 px at density 2.
        int extraVerticalSpace = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, context.getResources().getDisplayMetrics());

        totalHeight += extraVerticalSpace;

        ViewGroup.LayoutParams params = expandableListView.getLayoutParams();

        // Divider space is counted once per child across all groups, expanded or not; for example,
        // 3 children with 2 px dividers add 6 px.
        int height = totalHeight + (expandableListView.getDividerHeight() * (listAdapter.getTotalChildrenCount()));

        // Fixing the list's height to this sum lets every measured row show at once.
        params.height = height;
        expandableListView.setLayoutParams(params);
        expandableListView.requestLayout();
    }

    private void callProvider(final String phone) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.dash_call_question);
        builder.setMessage(phone);

        builder.setPositiveButton(R.string.dash_call_button,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // ACTION_DIAL only opens the dialer with the number filled in; the user
                        // still places the call.
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + phone));
                        getActivity().startActivity(intent);
                    }
                });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                //  Action for dialog cancel button
                dialog.cancel();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @com.squareup.otto.Subscribe public void onAppointmentsUpdate(ListResult<TreatmentAppointment> event)
    {
        // Only upcomingAppointments results for the current patient pass; the event's value
        // carries the patient id.
        if (!event.name.equals("upcomingAppointments")) return;
        if (!event.value.equals(patientId)) return;

        // Roles are joined into one string and searched for the role name, so any role containing
        // it matches. When the user lacks it, appointments keeps its previous contents, but the
        // groups are still rebuilt from them.
        if (Arrays.toString(SessionManager.getInstance().getMentisUser().getRoles()).contains("ROLE_PRIMARY_CAREGIVER"))
            appointments = event.items;

        populateAppointments();
        adapter.notifyDataSetChanged();
        // Resizing after the rebuild also shows or hides the fragment according to the new child
        // count.
        updateListHeight(adapter);
    }

    @com.squareup.otto.Subscribe
    public void onDependentChangedEvent(DependentResult event) {
        if (!event.name.equals("DependentChanged")) {
            return;
        }

        // Updating patientId before the reload lets the results for the new dependent pass the
        // patient filter in onAppointmentsUpdate.
        patientId = event.value;

        AssessmentManager.loadAppointments(event.value, true);
    }

    @SuppressLint("LongLogTag")
    public void populateAppointments() {

        Log.d("DashboardAppointmentsFragment", "Populating upcoming appointments expandable list");
        groups = new ArrayList<>();

        TreatmentExpandListGroup todayItems = new TreatmentExpandListGroup();
        TreatmentExpandListGroup twoDaysItems = new TreatmentExpandListGroup();

        todayItems.setName(context.getString(R.string.dash_appointment_today));
        twoDaysItems.setName(context.getString(R.string.dash_appointment_next_two_days));

        // today is the current moment, not midnight, so appointments earlier today are skipped as
        // past.
        Calendar today = Calendar.getInstance();

        Calendar twoDaysAway = Calendar.getInstance();
        // Adding 2 to DAY_OF_WEEK moves the calendar forward two days, keeping the time of day.
        twoDaysAway.add(Calendar.DAY_OF_WEEK, 2);

        // Gives the weekday name, such as Monday, in the device locale; comparing these names
        // decides which appointments join the today group.
        SimpleDateFormat dayToday = new SimpleDateFormat("EEEE", Locale.getDefault());
        String todayString = dayToday.format(today.getTime());

        Collections.sort(appointments, TreatmentAppointment.AppointmentDateComparator);

        for(TreatmentAppointment appointment : appointments) {


            // At Monday 10:00, for example, Monday 14:00 goes to today, and Tuesday 09:00 and
            // Wednesday 09:00 go to the two-day group. Monday 08:00 and Wednesday 11:00 are
            // skipped. An appointment exactly at the two-day cutoff matches no branch and is left
            // out.
            if (appointment.startDate.before(today.getTime())) {
                continue;
            } else if (appointment.startDate.after(twoDaysAway.getTime())) {
                continue;
            } else if (todayString.equalsIgnoreCase(dayToday.format(appointment.startDate.getTime()))) {
                todayItems.getItems().add(appointment);
            } else if (appointment.startDate.before(twoDaysAway.getTime())) {
                twoDaysItems.getItems().add(appointment);
            }

        }

        groups.add(todayItems);
        groups.add(twoDaysItems);

        // The first visible position and its top offset are captured before the data changes and
        // restored by setSelectionFromTop below, which keeps the scroll position.
        int index = expandableListView.getFirstVisiblePosition();
        View item  = expandableListView.getChildAt(0);
        int top = (item == null) ? 0 : item.getTop();

        adapter.setGroups(groups);
        adapter.notifyDataSetChanged();

        // The counter here shows only today's appointments, while the initial text in onCreateView
        // counts all children.
        appointmentNumber.setText(todayItems.getItems().size() + " " + context.getString(R.string.appointments_today));

        // Both groups start expanded; expandGroup notifies the expand listener, which resizes the
        // list.
        for (int i = 0; i < 2; i++) {

            expandableListView.expandGroup(i);
        }

        // Passing null removes the expand indicator from the group headers.
        expandableListView.setGroupIndicator(null);

        expandableListView.setSelectionFromTop(index, top);

    }


}
