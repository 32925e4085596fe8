/*
 * Builds the option cells for one event type. onCreateView resolves the event definition from the
 * "eventID" argument and the current dependent, then adds one EventOptionFragment per option into
 * a shared container, recording them per option group in cellFragments. When an existing event is
 * being edited, its stored selections decide which cells start selected and what free text the
 * 'other' cell shows. clearOtherSelections and collectSelections both walk cellFragments, so they
 * only see cells once onCreateView has run.
 */
package com.draledor.mobile_and.fragments.eventEntryFragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.draledor.jake.trial.aut2001.R;
import com.draledor.mobile_and.services.AssessmentManager;
import com.draledor.mobile_and.services.SessionManager;
import com.draledor.mobile_and.util.DatabaseHelper;
import com.draledor.mobile_and.models.events.Event;
import com.draledor.mobile_and.models.events.EventDefinition;
import com.draledor.mobile_and.models.events.EventOption;
import com.draledor.mobile_and.models.events.EventOptionGroup;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class EventOptionGroupsFragment extends Fragment {
    private final String logTag = getClass().getSimpleName();

    //Array list of array lists containing event option fragments orginized by event optino group collection
    private ArrayList<ArrayList<EventOptionFragment>> cellFragments;

    private EventDefinition eventDefinition;
    private Event editEvent;
    /**
     * True only when the definition has a follow-up and an event is being edited; it then limits
     * the screen to the first group and a single cell.
     */
    private boolean hasFollowup; // Based on eventDefinition.hasFollowup

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragView = inflater.inflate(R.layout.event_option_group_collection, null);
        Bundle bundle = getArguments();
        String eventTypeID = bundle.getString("eventID");
        editEvent = org.parceler.Parcels.unwrap(bundle.getParcelable("editEvent"));
        SessionManager sessionManager = SessionManager.getInstance();
        // Only the text before the first dash selects the definition, e.g. "A-2" looks up "A"; the
        // full string still goes to addOptionFragment for its MY_TARGET check.
        eventDefinition = AssessmentManager.getEventDefinition(eventTypeID.split("-")[0], sessionManager.getDependent().getUid());
        hasFollowup = eventDefinition.hasFollowup && editEvent != null;
        cellFragments = new ArrayList<>();
        TextView groupText = (TextView) fragView.findViewById(R.id.event_group_cell_container_title);

        //Don't use event_group_collection_title_text if its empty
        if (!TextUtils.isEmpty(eventDefinition.optionGroupText)) {
            groupText.setText(eventDefinition.optionGroupText);
        } else {
            groupText.setVisibility(View.GONE);
        }

        boolean isFirstOptionGroup = true;
        for (EventOptionGroup optionGroup : eventDefinition.optionGroups) {
            boolean isFirstOption = true;
            cellFragments.add(new ArrayList<EventOptionFragment>());
            EventOption[] eventOptions = optionGroup.options.toArray(new EventOption[optionGroup.options.size()]);
            List<String> selectedOptions = new ArrayList<>();
            // Each group gets a fresh mutable copy because matching removes entries from it;
            // Arrays.asList alone is fixed-size and would reject remove. Without edit data the
            // list stays empty and no cell starts selected.
            if (editEvent != null && editEvent.selectedOptions != null)
                selectedOptions = new ArrayList<>(Arrays.asList(editEvent.selectedOptions));
            // Follow-up mode only ever looks at the first group: it returns after the cell whose
            // title equals the edited event's title, or else adds the 'other' cell carrying that
            // title and breaks. If neither exists no cell is added, and showOr stays false because
            // this is always the first group.
            if (hasFollowup) {
                EventOption otherOption = null;
                String selectedOption = editEvent.title;
                for (int j = 0; j < eventOptions.length; j++) {
                    EventOption eventOption = eventOptions[j];
                    //If the event option is 'other', we don't want to add it here
                    if (eventOption.other) {
                        otherOption = eventOption;
                        continue;
                    }
                    if (eventOption.title.equals(selectedOption)) {
                        addOptionFragment(eventOption, selectedOption, selectedOption, optionGroup.multi, eventTypeID, !isFirstOptionGroup);
                        return fragView;
                    }
                }
                //Use the other option if the selected option title did not match any predefined option titles
                if (otherOption != null)
                    addOptionFragment(otherOption, selectedOption, selectedOption, optionGroup.multi, eventTypeID, !isFirstOptionGroup);
                break;
            } else {
                EventOption otherOption = null;
                for (int j = 0; j < eventOptions.length; j++) {
                    EventOption eventOption = eventOptions[j];
                    //If the event option is 'other', we don't want to add it here
                    if (eventOption.other) {
                        otherOption = eventOption;
                        continue;
                    }
                    String selectedValue = null;
                    // remove drops one matching entry, so each stored selection marks at most one
                    // cell, and whatever is left is treated as free text below.
                    if (selectedOptions.remove(eventOption.title)) {
                        selectedValue = eventOption.title;
                    }
                    // showOr is true only for the first non-other cell of each group after the
                    // first; with groups A and B, B's first cell gets true and all of A's cells
                    // get false.
                    addOptionFragment(eventOption, eventOption.title, selectedValue, optionGroup.multi, eventTypeID, isFirstOption && !isFirstOptionGroup);
                    isFirstOption = false;
                }
                // The 'other' cell is always added last in its group, whatever its position among
                // the options.
                if (otherOption != null) {
                    // The titles of the other groups' options are no free text either.
                    for (EventOptionGroup group : eventDefinition.optionGroups)
                        for (EventOption option : group.options)
                            if (!option.other) selectedOptions.removeAll(Collections.singleton(option.title));
                    // Example: stored ["Happy", "walked dog"] with options "Happy" and "Sad"
                    // leaves ["walked dog"], so the other cell is labelled and selected with
                    // "walked dog"; only the first leftover is used.
                    if (selectedOptions.isEmpty())
                        addOptionFragment(otherOption, otherOption.title, null, optionGroup.multi, eventTypeID, isFirstOption && !isFirstOptionGroup);
                    else {
                        String editEventText = selectedOptions.get(0);
                        addOptionFragment(otherOption, editEventText, editEventText, optionGroup.multi, eventTypeID, isFirstOption && !isFirstOptionGroup);
                    }
                }
            }
            isFirstOptionGroup = false;
        }
        return fragView;
    }

    /**
     * Appends one cell to the last list in cellFragments, so the caller must add that group's list
     * first. The tag encodes group index and position, e.g. the third cell of the second group is
     * "event_option_1_2". titleSelected is set when the label equals the selected value or the
     * eventTypeID parameter is exactly "MY_TARGET".
     */
    private void addOptionFragment(EventOption eventOption, String eventOptionTitle, String editEventSelectedValue, boolean multi, String eventTypeID, boolean addOr) {
        // Each cell has a tag of its group and place. A recreated screen's fragment manager has
        // given the cell back under that tag: that one is kept instead of adding a second.
        String tag = "event_option_" + (cellFragments.size() - 1) + "_" + cellFragments.get(cellFragments.size() - 1).size();
        EventOptionFragment restored = (EventOptionFragment) getFragmentManager().findFragmentByTag(tag);
        if (restored != null) {
            cellFragments.get(cellFragments.size() - 1).add(restored);
            return;
        }
        // create a new fragment and add it to the option group linear layout
        EventOptionFragment eventOptionFragment = new EventOptionFragment();
        Bundle bundle = new Bundle();
        bundle.putString("option", eventOptionTitle);
        bundle.putBoolean("multi", multi);
        bundle.putParcelable("eventOption", org.parceler.Parcels.wrap(eventOption));
        bundle.putBoolean("showOr", addOr);
        // Uses the definition's own id rather than the eventTypeID parameter.
        bundle.putString("eventID", eventDefinition.eventTypeID);
        bundle.putBoolean("camera", eventOption.camera);
        bundle.putBoolean("note", eventOption.note);
        bundle.putBoolean("intensity", eventOption.intensity);

        if (TextUtils.equals(eventOptionTitle, editEventSelectedValue) || "MY_TARGET".equals(eventTypeID))
            bundle.putBoolean("titleSelected", true);
        if (editEvent != null)
            bundle.putParcelable("editEvent", org.parceler.Parcels.wrap(editEvent));
        eventOptionFragment.setArguments(bundle);

        // commitAllowingStateLoss does not throw after the activity has saved its state; the add
        // runs later, but the fragment object is recorded in cellFragments right away.
        getFragmentManager().beginTransaction().add(R.id.event_group_cell_container, eventOptionFragment, tag).commitAllowingStateLoss();
        //Add event option fragment to the cellFragment 2-d array
        cellFragments.get(cellFragments.size() - 1).add(eventOptionFragment);
    }

    //Unpresses the cells of the other groups and, if multi is set, the other cells of the fragment's own group
    public void clearOtherSelections(EventOptionFragment fragment, boolean multi) {
        // Groups are matched by list membership; a fragment found in no group leaves every cell
        // unpressed.
        for (ArrayList<EventOptionFragment> optGrp : cellFragments) {
            if (!optGrp.contains(fragment)) {
                for (EventOptionFragment myFrag : optGrp) {
                    myFrag.setUnpressed();
                }
            } else {
                if (multi) {
                    for (EventOptionFragment myFrag : optGrp) {
                        if (myFrag != fragment) {
                            myFrag.setUnpressed();
                        }
                    }
                }
            }
        }
    }

    // Checks the pressed cells and adds their values to the given lists; both lists are cleared if any value is empty
    public void collectSelections(ArrayList<Event> events, ArrayList<String> entries) {
        boolean clearAll = false;
        for (ArrayList<EventOptionFragment> optGrp : cellFragments) {
            for (EventOptionFragment currentEventButtonFrag : optGrp) {
                if (currentEventButtonFrag.rootView.getTag().equals("PRESSED")) {
                    // Cells with a sub-event type yield an Event, all others a String.
                    if (currentEventButtonFrag.hasSubEventType) {
                        Event subEvent = (Event) currentEventButtonFrag.getSelectedValue();
                        if (subEvent.title.isEmpty())
                            clearAll = true;
                        events.add(subEvent);
                    } else {
                        String eventTitle = (String) currentEventButtonFrag.getSelectedValue();
                        if (eventTitle.isEmpty())
                            clearAll = true;
                        entries.add(eventTitle);
                    }
                }
            }
        }
        // One empty value empties both lists after the full scan, so the caller gets all of the
        // selections or none.
        if (clearAll) {
            entries.clear();
            events.clear();
        }
        // For MY_TARGET, the first entry becomes the title of the first option of the first group,
        // that group's options are cut down to this one, and the group is written back through its
        // DAO. This also changes the in-memory definition; an SQLException is only logged.
        if (eventDefinition.eventTypeID.equalsIgnoreCase("MY_TARGET")) {
            if (entries != null && !entries.isEmpty()) {
                try {
                    Dao<EventOptionGroup, Integer> dao = DatabaseHelper.getInstance(getActivity()).getEventOptionGroupDao();
                    EventOptionGroup eventOptionGroup = eventDefinition.optionGroups.iterator().next();
                    EventOption eventOption = eventOptionGroup.options.iterator().next();
                    eventOption.title = entries.get(0);
                    eventOptionGroup.options.clear();
                    eventOptionGroup.options.add(eventOption);
                    dao.update(eventOptionGroup);
                } catch (SQLException e) {
                    Log.e(logTag, "failed to update the My Target EventDefinition ", e);
                }
            }
        }
    }
}
