package com.draledor.mobile_and.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.HitBuilders;
import com.draledor.jake.trial.aut2001.R;
import com.draledor.mobile_and.MobileApplication;
import com.draledor.mobile_and.activities.EventPopupActivity;
import com.draledor.mobile_and.activities.MainActivity;
import com.draledor.mobile_and.results.DependentResult;
import com.draledor.mobile_and.results.ToDoListResult;
import com.draledor.mobile_and.services.AssessmentManager;
import com.draledor.mobile_and.services.SessionManager;
import com.draledor.mobile_and.util.ImageLoader;
import com.draledor.mobile_and.util.Toasts;
import com.draledor.mobile_and.util.ViewUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DashboardFragment extends EventBusFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Static, so every instance shares it; it is set on view creation and on each pull, and
     * onEventsUpdate reads it to compute the refresh duration.
     */
    public static long lastRefreshTime;
    /**
     * Static, so the login timing hit is sent at most once per process, even when this fragment's
     * view is created again.
     */
    private static boolean loginTimingPending = true;

    private View rootView;
    private Tracker tracker;
    private SwipeRefreshLayout refreshLayout;
    private ImageView dashboardPicture;


    private List<DashboardItemFragment> entries = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Epoch milliseconds, matching the new Date().getTime() subtraction in onEventsUpdate.
        lastRefreshTime = new Date().getTime();
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_dashboard, container, false);

        dashboardPicture = (ImageView) rootView.findViewById(R.id.dashboard_picture);

        tracker = ((MobileApplication) getActivity().getApplication()).tracker;

        ImageView quickEvent = (ImageView) rootView.findViewById(R.id.quick_event_picture);
        ImageView quickJournal = (ImageView) rootView.findViewById(R.id.quick_journal_picture);

        entries = new ArrayList<DashboardItemFragment>();

        // Quick event button
        quickEvent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // present popup for adding a new event
                Intent intent = new Intent(getActivity(), EventPopupActivity.class);
                startActivity(intent);
            }
        });

        // Quick journal button
        quickJournal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).selectScreen(MainActivity.Screen.JOURNAL.ordinal());
            }
        });

        // Setup refresh layout
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.dashboard_pull_to_refresh);
        refreshLayout.setColorSchemeResources(R.color.event_color_blue, R.color.mentis_nav_background, R.color.mentis_background_orange, android.R.color.holo_green_dark);
        // Pulls are handled by this fragment's own onRefresh.
        refreshLayout.setOnRefreshListener(this);

        if (loginTimingPending) {
            tracker = ((MobileApplication) getActivity().getApplication()).tracker;
            // Milliseconds since the application's recorded loginTime; e.g. loginTime 47,500 and
            // now 50,000 sends 2,500 as the timing value.
            long loginTime = new Date().getTime() - ((MobileApplication) getActivity().getApplication()).loginTime;

            tracker.send(new HitBuilders.TimingBuilder()
                    .setCategory("Dashboard")
                    .setValue(loginTime)
                    .setVariable("User logged in")
                    .setLabel("")
                    .build());

            // Cleared after the first send so later view creations skip this block.
            loginTimingPending = false;
        }

        // Start fetching the updates
        AssessmentManager.startLastReceivedUpdate(SessionManager.getInstance().getDependent().getUid());


        ImageLoader.loadProfilePicture(getActivity(),session.getDependent(),dashboardPicture);

        return rootView;
    }

    @Override
    public void onResume() {
        // Adjust the height of the margin view to account for action bar
        ViewUtil.setTopMarginWithActionBar(getActivity(), dashboardPicture, 8);
        tracker = ((MobileApplication) getActivity().getApplication()).tracker;
        // The screen name is set before the view hit is sent, so the hit is recorded under
        // Dashboard.
        tracker.setScreenName("Dashboard");
        tracker.send(new HitBuilders.AppViewBuilder().build());
        super.onResume();
    }

    /**
     * Event fires once the pull to refresh is caught
     */
    @Override
    public void onRefresh() {
        // Sent before the network check, so a pull while offline is still counted.
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Dashboard")
                .setAction("Pulled to refresh")
                .setLabel("")
                .build());

        lastRefreshTime = new Date().getTime();

        if (AssessmentManager.isNetworkAvailable(getContext())) {
            //force fetch the timeline and check for an update
            AssessmentManager.startLastReceivedUpdate(session.getDependent().getUid());
        } else {
            Toasts.showOfflineFetchToast(getActivity().getApplicationContext());
            refreshLayout.setRefreshing(false);
        }
    }

    @com.squareup.otto.Subscribe
    public void onDependentChangedEvent(DependentResult dependentResult){
        // DependentResults with any other name are ignored.
        if(dependentResult.name.equals("DependentChanged")){
            ImageLoader.loadProfilePicture(getActivity(),session.getDependent(),dashboardPicture);
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        refreshLayout.setRefreshing(false);
        refreshLayout.clearAnimation();
    }

    @com.squareup.otto.Subscribe
    public void onEventsUpdate(ToDoListResult result) {
        // Timing is logged only when refreshLayout.isRefreshing() returns true. The spinner is stopped first.
        // If no pull happened, the time is measured from view creation.
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
            // Example: a pull at 10,000 ms and a result at 10,800 ms send 800 ms.
            long refreshTime = new Date().getTime() - lastRefreshTime;
            tracker = ((MobileApplication) getActivity().getApplication()).tracker;
            tracker.send(new HitBuilders.TimingBuilder()
                    .setCategory("Dashboard")
                    .setValue(refreshTime)
                    .setVariable("Refreshed data")
                    .setLabel("")
                    .build());
        }


    }


}
