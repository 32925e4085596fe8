/*
 * Drives the journal screen's expandable list. Each group is a list of Assessment items: journals,
 * mood reports and other events. Group 0 is always an entry header with buttons to add an event,
 * take a photo or open an assessment dialog. EventItemBinder, which is given this adapter, binds
 * each child row. A click toggles the row's key in an in-memory selection set and asks the binder
 * to rebind that row. Group titles and assessment groups are parallel lists: getGroupCount counts
 * titles, while children are read from the groups at the same index.
 */
package com.draledor.mobile_and.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.draledor.jake.trial.aut2001.R;
import com.draledor.mobile_and.dialogs.AssessmentDialogFragment;
import com.draledor.mobile_and.activities.EventPopupActivity;
import com.draledor.mobile_and.fragments.JournalFragment;
import com.draledor.mobile_and.layouts.EventItemBinder;
import com.draledor.mobile_and.models.Assessment;
import com.draledor.mobile_and.models.events.Event;
import com.draledor.mobile_and.models.events.EventDefinition;
import com.draledor.mobile_and.models.journals.Journal;
import com.draledor.mobile_and.services.AssessmentManager;
import com.draledor.mobile_and.services.SessionManager;
import com.draledor.mobile_and.util.CameraIntentHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class JournalExpandableListAdapter extends BaseExpandableListAdapter {
    private LayoutInflater inflater;

    String date;
    List<String> groupTitles;
    List<ArrayList<Assessment>> assessmentGroups;
    EventItemBinder layoutActions;
    FragmentActivity activity;
    JournalFragment fragment;

    /**
     * Keys of the assessments toggled as selected. The set lives only in this adapter, so a newly
     * built adapter starts with nothing selected.
     */
    private HashSet<String> selectedKeys;

    public JournalExpandableListAdapter(FragmentActivity activity, List<String> groupTitles, List<ArrayList<Assessment>> assessments, JournalFragment fragment){
        // The date is formatted with full day and month names in the default locale, then
        // upper-cased. It is computed once, so it stays fixed for the adapter's lifetime.
        // getGroupView gives a group whose title equals this string no header.
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE MMMM d", Locale.getDefault());

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        date = sdf.format(new Date());
        date = date.toUpperCase();

        selectedKeys = new HashSet<String>();
        // The binder receives this adapter and does all field binding for child rows.
        layoutActions = new EventItemBinder(activity,this);
        this.assessmentGroups = assessments;
        this.groupTitles = groupTitles;
        this.activity = activity;
        this.fragment = fragment;
    }

    /**
     * Membership is tested on the key from getSelectionKey, so two distinct objects with the same
     * key read as one selection.
     */
    public boolean isSelected(Assessment assessment) {
        return selectedKeys.contains(getSelectionKey(assessment));
    }

    public void deselect(Assessment assessment) {
        selectedKeys.remove(getSelectionKey(assessment));
    }

    public void select(Assessment assessment) {
        selectedKeys.add(getSelectionKey(assessment));
    }

    /**
     * Every child row's click listener calls this. Each call flips membership once, so two clicks
     * return a row to its earlier state.
     */
    public void toggleSelected(Assessment assessment) {
        if(isSelected(assessment)) {
            deselect(assessment);
        } else {
            select(assessment);
        }
    }

    /**
     * clientThingId is preferred, and id is used when clientThingId is null or empty. For example,
     * an assessment with clientThingId c7 is keyed c7 even when id is also set.
     */
    private String getSelectionKey(Assessment assessment) {
        return TextUtils.isEmpty(assessment.clientThingId) ? assessment.id : assessment.clientThingId;
    }

    /**
     * Both indices are used unchecked, so an out-of-range position throws
     * IndexOutOfBoundsException.
     */
    public Assessment getAssessment(int groupPosition, int childPosition){
        ArrayList<Assessment> group = assessmentGroups.get(groupPosition);
        return group.get(childPosition);
    }
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final View v;
        // A fresh row gets its holder built once and stored as a tag. A recycled row reuses that
        // tag, so every convertView must be a row inflated here.
        if(convertView == null){
            v = inflater.inflate(R.layout.journal_item_parent_layout, null, false);
            initViewHolder(v);
        }else{
            v = convertView;
        }

        final JournalViewHolder holder = (JournalViewHolder)v.getTag(R.string.viewHolder);
        // The observation icon is hidden first because only the plain Event branch turns it back
        // on. Without this reset, a recycled row could show the icon for a journal or a mood
        // report.
        holder.observationIcon.setVisibility(View.GONE);
        // Journals and events are told apart by runtime class. An item that is neither gets no
        // binding and no new listener here.
        if(assessmentGroups.get(groupPosition).get(childPosition) instanceof Journal){
            v.setTag(R.string.type, "Journal");
            final Journal journal = (Journal) getAssessment(groupPosition, childPosition);
            layoutActions.bindJournal(v, journal);
            // The listener is replaced on every bind so that a recycled row toggles the journal it
            // now shows. bindAssessment is given no definition for a journal.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleSelected(journal);
                    layoutActions.bindAssessment(view, holder, journal, null);
                }
            });
        }else if(assessmentGroups.get(groupPosition).get(childPosition) instanceof Event){
            final Event event = (Event) getAssessment(groupPosition, childPosition);
            // Mood reports are recognised only by the exact type id MOOD_REPORT, and any other id
            // is handled as a general event. A null eventTypeID throws NullPointerException here.
            if (event.eventTypeID.equals("MOOD_REPORT")) {
                v.setTag(R.string.type, "MoodReport");
                layoutActions.bindMoodReport(v, event);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleSelected(event);
                        layoutActions.bindAssessment(v, holder, event, null);
                    }
                });
            }
            else {
                v.setTag(R.string.type, "Event");
                SessionManager sessionManager = SessionManager.getInstance();
                // Only the text before the first hyphen names the definition, so an id abc-2 looks
                // up abc, and an id with no hyphen uses the whole id. The lookup is scoped to the
                // current dependent's uid.
                String[] parts = event.eventTypeID.split("-");
                final EventDefinition definition = AssessmentManager.getEventDefinition(parts[0], sessionManager.getDependent().getUid());
                // Only events marked as within the observation period get the observed icon. Other
                // events keep the icon hidden from the reset above.
                if (event.getDuringObservationPeriod()) {
                    holder.observationIcon.setVisibility(View.VISIBLE);
                    holder.observationIcon.setImageResource(R.drawable.journal_observed_icon);
                }
                // The definition found here is captured by the listener, so a click rebinds with
                // it without another lookup.
                layoutActions.bindEvent(v, event, definition);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleSelected(event);
                        layoutActions.bindAssessment(v, holder, event, definition);
                    }
                });
            }
        }

        return v;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the Assessment itself, the same value getAssessment gives.
        return getAssessment(groupPosition,childPosition);
    }
    @Override
    public int getChildrenCount(int groupPosition) {
        // getGroupCount comes from groupTitles, which can be longer than assessmentGroups. A
        // position past the last group reports no children instead of throwing.
        if(assessmentGroups.size() > 0){
            return groupPosition < assessmentGroups.size() ? assessmentGroups.get(groupPosition).size() : 0;
        }else{
            return 0;
        }
    }



    @Override
    public Object getGroup(int groupPosition) {
        // A group is its whole ArrayList of assessments, not its title.
        return assessmentGroups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // Counting titles rather than assessment groups means extra titles show as groups with no
        // children.
        return groupTitles.size();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View v;

        // Group 0 is the entry header whatever its title. It is inflated anew on each call and
        // convertView is ignored, so fresh listeners are attached every time.
        if(groupPosition == 0) {
            v = inflater.inflate(R.layout.journal_entry_fragment, null);
            ImageView eventButton = (ImageView) v.findViewById(R.id.journal_event_button);
            ImageView cameraButton = (ImageView) v.findViewById(R.id.journal_camera_button);

			cameraButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The camera flow is started from the fragment given to the constructor, using
					// that fragment's activity.
					new CameraIntentHelper(fragment.getActivity()).startFromFragment(fragment);
				}
			});

            eventButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent event = new Intent(activity, EventPopupActivity.class);
                    activity.startActivity(event);
                }
            });

            // A tap anywhere else on the header opens AssessmentDialogFragment in a new
            // transaction with no tag.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AssessmentDialogFragment newFragment = new AssessmentDialogFragment();
                    newFragment.show(activity.getSupportFragmentManager().beginTransaction(), null);
                }
            });
        } else if(groupPosition < groupTitles.size() && !date.equals(groupTitles.get(groupPosition))) {
            v = inflater.inflate(R.layout.journal_header_layout, null);
            TextView dateText = (TextView) v.findViewById(R.id.journal_list_group_title);
            dateText.setText(groupTitles.get(groupPosition));
        } else {
            // The group whose title matches that date gets an empty LinearLayout, so its children
            // appear with no header above them.
            v = new LinearLayout(activity);
        }

        return v;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, so an id follows the slot rather than the assessment in it.
        return childPosition;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Because ids are positions, the list cannot tie state to an item across data changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // The list itself cannot select children. Selection comes only from the row click
        // listeners set in getChildView.
        return false;
    }



    /**
     * Looks up every child-row view once and stores them in a JournalViewHolder under the
     * viewHolder tag key. getChildView reads the holder back with the same key, so the two keys
     * must match. A view missing from the layout leaves its holder field null.
     */
    public void initViewHolder(View v){
        JournalViewHolder holder = new JournalViewHolder();
        holder.title = (TextView) v.findViewById(R.id.journal_list_item_title);
        holder.icon = (ImageView) v.findViewById(R.id.journal_list_item_icon);
        holder.observationIcon = (ImageView) v.findViewById(R.id.observationPeriodIcon);
        holder.flaggedIcon = (ImageView) v.findViewById(R.id.journal_list_item_flagged_icon);
        holder.exclamationIcon = (ImageView) v.findViewById(R.id.journal_list_item_exclamation);

        holder.body = (TextView) v.findViewById(R.id.journal_list_item_body);
        holder.pictureLink = (LinearLayout) v.findViewById(R.id.journal_list_item_picture_link);

        holder.ratingLayout = (LinearLayout) v.findViewById(R.id.journal_list_item_rating_layout);
        holder.ratingName = (TextView) v.findViewById(R.id.journal_list_item_rating_name);
        holder.ratingValue = (TextView) v.findViewById(R.id.journal_list_item_rating_value);

        holder.durationLayout = (LinearLayout) v.findViewById(R.id.journal_list_item_duration_layout);
        holder.durationName = (TextView) v.findViewById(R.id.journal_list_item_duration_name);
        holder.durationValue = (TextView) v.findViewById(R.id.journal_list_item_duration_value);


        holder.optionsLayout = (LinearLayout) v.findViewById(R.id.journal_list_item_options_layout);
        holder.optionsValues = (TextView) v.findViewById(R.id.journal_list_item_options_values);
        holder.activitiesLayout = (LinearLayout) v.findViewById(R.id.journal_list_item_activities_layout);
        holder.activitiesValues = (TextView) v.findViewById(R.id.journal_list_item_activities_values);

        holder.timestamp = (TextView) v.findViewById(R.id.journal_list_item_timestamp);
        holder.dotSeparator = (TextView) v.findViewById(R.id.journal_dot_separator_2);
        holder.contextIconSmall = (ImageView) v.findViewById(R.id.journal_list_item_context_icon_small);
        holder.unsyncedIcon = (ImageView) v.findViewById(R.id.journal_unsynced);

        holder.buttonsContainer = v.findViewById(R.id.journal_item_buttons_container);
        holder.contextContainer = v.findViewById(R.id.journal_list_item_context_container);
        holder.contextIcon = (ImageView) v.findViewById(R.id.journal_list_item_context_icon);
        holder.contextText = (TextView) v.findViewById(R.id.journal_item_context_tv);

        holder.flagToggle = (ToggleButton) v.findViewById(R.id.journal_list_item_flag_on_select);
        holder.editButton = (ImageView) v.findViewById(R.id.journal_list_item_edit_button);
        holder.deleteIcon = (ImageView) v.findViewById(R.id.journal_list_item_delete_icon);

        v.setTag(R.string.viewHolder, holder);
    }
}
