/*
 * Shows the current dependent's journals and events as an expandable list grouped by day. A
 * segmented control chooses between own entries and everyone's, and a filter dialog adds a
 * flagged-only switch. Whole lists arrive on the event bus as ListResult and replace journals or
 * events; single assessments arrive as AssessmentResult and are merged in. Every change ends in
 * rebuildSections, which filters, sorts and regroups into headers and sections. Those two lists
 * back the adapter, so they are cleared and refilled in place rather than replaced. Fetches start
 * on view creation, on a pull, on resume and when the dependent changes.
 */
package com.draledor.mobile_and.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.HitBuilders;
import com.squareup.otto.Subscribe;
import com.draledor.jake.trial.aut2001.R;
import com.draledor.mobile_and.MobileApplication;
import com.draledor.mobile_and.adapters.JournalExpandableListAdapter;
import com.draledor.mobile_and.dialogs.AssessmentDialogFragment;
import com.draledor.mobile_and.dialogs.JournalFilterDialog;
import com.draledor.mobile_and.dialogs.JournalFilterState;
import com.draledor.mobile_and.models.Assessment;
import com.draledor.mobile_and.models.events.Event;
import com.draledor.mobile_and.models.journals.Journal;
import com.draledor.mobile_and.results.AssessmentResult;
import com.draledor.mobile_and.results.DependentResult;
import com.draledor.mobile_and.results.IntResult;
import com.draledor.mobile_and.results.ListResult;
import com.draledor.mobile_and.services.AssessmentManager;
import com.draledor.mobile_and.services.SessionManager;
import com.draledor.mobile_and.util.CameraIntentHelper;
import com.draledor.mobile_and.util.Toasts;
import com.draledor.mobile_and.util.ViewUtil;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class JournalFragment extends EventBusFragment {

    public static final String TAG = JournalFragment.class.getSimpleName();
    private JournalExpandableListAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private ExpandableListView journalList;
    /**
     * Replaced by the list object from each matching ListResult, then edited in place by
     * DataUpdateEvent.
     */
    private List<Journal> journals;
    private List<Event> events;
    /**
     * Backs the adapter together with headers; the header at index i labels sections.get(i).
     */
    private List<ArrayList<Assessment>> sections;
    /**
     * Scratch list that each rebuildSections refills before grouping.
     */
    private List<Assessment> combinedItems;
    private List<String> headers;
    private Boolean ignoreNextPostResult = false;
    private Boolean flaggedOnly = false;
    /**
     * Counts list arrivals since view creation or the last dependent change; onDataUpdate rebuilds
     * and stops the spinner only once it exceeds 1.
     */
    private int loadCount = 0;
    private View rootView;
    /**
     * Child 0 is the own-entries button and child 1 the everyone button; rebuildSections and the
     * filter dialog read them by these positions.
     */
    public SegmentedGroup segmentGroup;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        Tracker tracker = ((MobileApplication) getActivity().getApplication()).tracker;
        tracker.setScreenName("Journal");
        tracker.send(new HitBuilders.AppViewBuilder().build());
        rootView = inflater.inflate(R.layout.fragment_journal_main, container, false);

        journals = new ArrayList<Journal>();

        events = new ArrayList<Event>();

        combinedItems = new ArrayList<Assessment>();

        headers = new ArrayList<String>();
        sections = new ArrayList<ArrayList<Assessment>>();

        adapter = new JournalExpandableListAdapter(getActivity(), headers, sections, this);

        journalList = (ExpandableListView) rootView.findViewById(R.id.journalListView);
        journalList.setChildDivider(ViewUtil.getDrawableSafe(getActivity().getResources(), R.drawable.divider_dotted_line));
        journalList.setAdapter(adapter);

        segmentGroup = (SegmentedGroup) rootView.findViewById(R.id.journal_segment_group_entries);
        segmentGroup.setTintColor(getResources().getColor(R.color.mentis_nav_background));

        segmentGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Each segment change regroups with the new own-or-everyone choice.
                rebuildSections();
            }
        });

        ImageView filterButton = (ImageView) rootView.findViewById(R.id.journal_filter_button);

        final JournalFilterDialog.OnFilterAppliedListener journalFilterListener = new JournalFilterDialog.OnFilterAppliedListener() {
            @Override
            public void onFilterApplied(JournalFilterState filter) {

                flaggedOnly = filter.flaggedOnly;

                // If both flags are set, child 1 is checked last and stays checked, since a radio
                // group keeps a single checked button. A change of checked button already rebuilds
                // through the segment listener; the call below also covers a change to flaggedOnly
                // alone.
                if (filter.entriesByMe) {
                    ((RadioButton) segmentGroup.getChildAt(0)).setChecked(true);
                }
                if (filter.entriesByEveryone) {
                    ((RadioButton) segmentGroup.getChildAt(1)).setChecked(true);
                }

                rebuildSections();
            }
        };

        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JournalFilterDialog journalFilterDialog = new JournalFilterDialog();
                JournalFilterState filter = new JournalFilterState();
                // The dialog starts from the current segment choice and flaggedOnly, so reopening
                // it shows the filter in effect.
                filter.entriesByEveryone = ((RadioButton) segmentGroup.getChildAt(1)).isChecked();
                filter.entriesByMe = ((RadioButton) segmentGroup.getChildAt(0)).isChecked();
                filter.flaggedOnly = flaggedOnly;
                journalFilterDialog.setFilterState(filter);

                journalFilterDialog.setListener(journalFilterListener);
                journalFilterDialog.show(getFragmentManager(), "JournalFilterDialog");
            }
        });

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.journal_activity_pull_to_refresh);

        // Places the spinner's resting position 100 px from the top, without scaling.
        refreshLayout.setProgressViewOffset(false, 0, 100);

        refreshLayout.setColorSchemeResources(R.color.event_color_blue, R.color.mentis_nav_background, R.color.mentis_background_orange, android.R.color.holo_green_dark);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //force fetch the timeline and check for an update
                ((MobileApplication) getActivity().getApplication()).tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Journal")
                        .setAction("Pulled to refresh")
                        .setLabel("")
                        .build());

                // Same force-then-fetch pair used at view creation and after a dependent change;
                // onDataUpdate stops the spinner.
                AssessmentManager.forceFetchTimeline(SessionManager.getInstance().getDependent().getUid());
                AssessmentManager.fetchTimeline(SessionManager.getInstance().getDependent().getUid());
            }
        });

        AssessmentManager.forceFetchTimeline(SessionManager.getInstance().getDependent().getUid());
        AssessmentManager.fetchTimeline(SessionManager.getInstance().getDependent().getUid());

        return rootView;
    }

    public void rebuildSections() {
        // Own-only when child 0 is checked; otherwise entries by every author are kept.
        boolean ownLogs = ((RadioButton) segmentGroup.getChildAt(0)).isChecked();

        combinedItems.clear();
        sections.clear();
        headers.clear();

        for (Journal j : journals) {
            if (ownLogs && !isOwnJournal(j))
                continue;
            if (flaggedOnly && !isFlagged(j))
                continue;

            combinedItems.add(j);
        }

        // Events carry no flag check, so the flagged-only view leaves out all of them.
        if (!flaggedOnly) {
            for (Event e : events) {
                if (ownLogs && !isOwnEvent(e))
                    continue;

                combinedItems.add(e);
            }
        }

        // The order comes from Assessment's natural ordering.
        Collections.sort(combinedItems);

        String currentHeader = null;
        SimpleDateFormat df = new SimpleDateFormat("EEEE MMMM d", Locale.getDefault());

        if (!combinedItems.isEmpty()) {
            // A header is the upper-cased day string; e.g. a Monday, 3 March timestamp in an
            // English locale gives "MONDAY MARCH 3".
            currentHeader = df.format(combinedItems.get(0).timestamp).toUpperCase();
            headers.add(currentHeader);
            sections.add(new ArrayList<Assessment>());

            for (Assessment i : combinedItems) {

                // Starts a new section whenever an item's day string differs from the previous
                // one, so after sorting, days A, A, B give two sections of 2 and 1 items. The
                // first item matches the header made above and lands in the first section.
                if (!df.format(i.timestamp).toUpperCase().equals(currentHeader)) {
                    currentHeader = df.format(i.timestamp).toUpperCase();
                    headers.add(currentHeader);
                    sections.add(new ArrayList<Assessment>());
                }

                sections.get(sections.size() - 1).add(i);
            }
        }

        // Add "new assessment section"
        headers.add(0, null);
        // Inserted at index 0 after grouping, so day sections sit at index 1 onward, and the list
        // always has this group even when there are no items.
        sections.add(0, new ArrayList<Assessment>());

        adapter.notifyDataSetChanged();

        // Expands every group, indices 0 to headers.size() - 1, including the leading one; it runs
        // after notifyDataSetChanged so the indices refer to the new data.
        for (int i = 1; i <= headers.size(); i++) {
            journalList.expandGroup(i - 1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        LinearLayout linearLayout = (LinearLayout) rootView.findViewById(R.id.fragment_journal_top_linearlayout);
        ViewUtil.setTopMarginWithActionBar(getActivity(), linearLayout, 0);

        // The spinner turned on here is stopped in onDataUpdate once loadCount passes 1; the
        // rebuild below shows the data already held.
        AssessmentManager.fetchTimeline(SessionManager.getInstance().getDependent().getUid());
        refreshLayout.setRefreshing(true);

        rebuildSections();
    }

    @Subscribe
    public void onDependentChangedEvent(DependentResult result) {
        if (result.name.equals("DependentChanged")) {
            // Clearing and rebuilding at once leaves only the leading group, so the previous
            // dependent's entries disappear before the new lists arrive.
            events.clear();
            journals.clear();
            rebuildSections();
            // Reset so that, for the new dependent, rebuilding and stopping the spinner in
            // onDataUpdate again wait for two list arrivals.
            loadCount = 0;
            AssessmentManager.forceFetchTimeline(result.value);
            AssessmentManager.fetchTimeline(result.value);
            journalList.scrollTo(0, 0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        CameraIntentHelper cameraIntentHelper = new CameraIntentHelper(getActivity());
        // A Uri comes back only for a result the helper handles; on null nothing is shown.
        Uri uri = cameraIntentHelper.handleResult(requestCode, resultCode, data);
        if (uri != null){
            Bundle bundle = new Bundle();
            // The image Uri is passed to the dialog as a string under the "imageUri" key.
            bundle.putString("imageUri", uri.toString());
            AssessmentDialogFragment fragment = new AssessmentDialogFragment();
            fragment.setArguments(bundle);
            fragment.show(getActivity().getSupportFragmentManager().beginTransaction(), null);
        }

    }

    @Subscribe
    public void DataPostedEvent(IntResult result) {
        if (result.name.equals("Journal")) {
            if (!ignoreNextPostResult) {
                // 0 shows a success toast, 2 an offline toast and 1 a centred failure toast; any
                // other value shows nothing.
                if (result.number == 0) {

                    Toasts.showSuccessToast(getActivity().getApplicationContext(), "Journal");

                } else if (result.number == 2) {
                    Toasts.showOfflinePostToast(getActivity().getApplicationContext());
                } else if (result.number == 1) {
                    Toast toast = Toast.makeText(getActivity(), "JOURNAL POST FAILED", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            } else {
                // When the flag is set, one Journal result is swallowed and the flag is cleared,
                // so later results show again.
                ignoreNextPostResult = false;
            }
        }
    }

    @Subscribe
    public void onDataUpdate(ListResult result) {

        // Lists whose value differs from the current dependent's uid are dropped.
        if (TextUtils.equals(result.value, session.getDependent().getUid())) {
            if (result.name.equals("Journal") && result.items != null) {
                // The double cast reuses the result's list as it is; when items is null, neither
                // branch runs and the previous list stays.
                journals = (List<Journal>) (List<?>) result.items;
                loadCount++;
                if (loadCount > 1) rebuildSections();
            } else if (result.name.equals("Event") && result.items != null) {
                events = (List<Event>) (List<?>) result.items;
                loadCount++;
                if (loadCount > 1) rebuildSections();
            }
            // Runs for any result for the current dependent once loadCount exceeds 1, including
            // one with null items or another name.
            if (loadCount > 1) refreshLayout.setRefreshing(false);
        }
    }

    @Subscribe
    public void DataUpdateEvent(AssessmentResult result) {
        if (result.name.equals("Journal") || result.name.equals("Event")) {
            if (result.value.equals(session.getDependent().getUid())) {
                for (Object o : result.assessments) {
                    if (o instanceof Journal) {
                        Iterator<Journal> it = journals.iterator();

                        while (it.hasNext()) {
                            Journal temp = it.next();
                            // Stored journals with a positive _id match by equal _id, and those
                            // with a negative _id match by equal timestamp; a stored _id of 0
                            // never matches. A match is removed so the incoming journal replaces
                            // it rather than duplicating it.
                            if ((temp._id > 0 && temp._id == ((Journal) o)._id) ||
                                    (temp._id < 0 && temp.timestamp.equals(((Journal) o).timestamp))) {
                                it.remove();
                            }
                        }
                        // Appended at the end; rebuildSections sorts afterwards, so the position
                        // here does not matter.
                        journals.add((Journal) o);
                    } else if (o instanceof Event) {
                        Iterator<Event> it = events.iterator();

                        while (it.hasNext()) {
                            Event temp = it.next();
                            // Null entries are skipped and kept in the list.
                            if (temp == null) continue;
                            if (temp._id == ((Event) o)._id) {
                                it.remove();
                            }
                        }
                        events.add((Event) o);
                    }
                }
                // Rebuilds once, after every assessment in the result has been merged.
                rebuildSections();
            }
        }
    }

    private boolean isFlagged(Journal journal) {
        // Only a tags value exactly equal to "flagged" counts.
        return journal.tags != null && journal.tags.equals("flagged");
    }

    private boolean isOwnJournal(Journal journal) {
        // TextUtils.equals also treats two null ids as equal.
        return TextUtils.equals(journal.authorId, user.getMentisId());
    }

    private boolean isOwnEvent(Event event) {
        return TextUtils.equals(event.authorId, user.getMentisId());
    }
}
