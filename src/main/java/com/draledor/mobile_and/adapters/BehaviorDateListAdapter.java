/*
 * Group positions index the dates list, which holds the keys of eventsByDate sorted in time order
 * and is rebuilt on each setJournalsAndEvents. Each group looks up its journals and its events by
 * the same Date key, so every key of eventsByDate must also map to a list in journalsByDate.
 * Within a group, the first positions are the journals and the rest the events. Behaviour values
 * come separately through setBehaviors, may be absent, and only change the group header.
 */
package com.draledor.mobile_and.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.draledor.jake.trial.aut2001.R;
import com.draledor.mobile_and.models.charting.ChartBehavior;
import com.draledor.mobile_and.models.charting.ChartEvent;
import com.draledor.mobile_and.models.charting.ChartJournal;
import com.draledor.mobile_and.util.DateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * One behaviour day by day: a group per day of the week with the behaviour's value that day, whose
 * children are the day's journals and then its events.
 */
public class BehaviorDateListAdapter extends BaseExpandableListAdapter {

    private final Context context;
    /**
     * Journals by day; the maps stay owned by the caller and are not copied.
     */
    private HashMap<Date, List<ChartJournal>> journalsByDate;
    private HashMap<Date, List<ChartEvent>> eventsByDate;
    /**
     * Null until setBehaviors is called, and then every day shows the no-value text.
     */
    private HashMap<Date, ChartBehavior> behaviors;
    /**
     * Final and reused: each setJournalsAndEvents clears and refills it, so positions handed out
     * earlier no longer apply.
     */
    private final ArrayList<Date> dates = new ArrayList<>();

    public BehaviorDateListAdapter(Context context, HashMap<Date, List<ChartJournal>> journalsByDate,
                                   HashMap<Date, List<ChartEvent>> eventsByDate) {
        this.context = context;
        setJournalsAndEvents(journalsByDate, eventsByDate);
    }

    /**
     * The behaviour's values by day; null when the behaviour has none.
     */
    public void setBehaviors(HashMap<Date, ChartBehavior> behaviors) {
        // Takes effect the next time a group view is built.
        this.behaviors = behaviors;
    }

    public void setJournalsAndEvents(HashMap<Date, List<ChartJournal>> journalsByDate,
                                     HashMap<Date, List<ChartEvent>> eventsByDate) {
        this.journalsByDate = journalsByDate;
        this.eventsByDate = eventsByDate;
        dates.clear();
        // Only days that are keys of eventsByDate become groups; a day with journals but no events
        // key is not listed.
        dates.addAll(eventsByDate.keySet());
        // Dates sort by their time, so the earliest day is group 0.
        Collections.sort(dates);
    }

    @Override
    public int getGroupCount() {
        return dates.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        Date date = dates.get(groupPosition);
        // Two journals and three events on a day give five children.
        return journalsByDate.get(date).size() + eventsByDate.get(date).size();
    }

    @Override
    public Date getGroup(int groupPosition) {
        return dates.get(groupPosition);
    }

    /**
     * A ChartJournal for the day's first children, then a ChartEvent.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        List<ChartJournal> journals = journalsByDate.get(dates.get(groupPosition));
        // With two journals, child 1 is the second journal and child 3 is event 3 − 2 = 1.
        if (childPosition < journals.size()) {
            return journals.get(childPosition);
        }
        return eventsByDate.get(dates.get(groupPosition)).get(childPosition - journals.size());
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which is why hasStableIds reports false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.behavior_date_list_group_item, parent, false);
        }
        Date date = getGroup(groupPosition);
        // A day without a behaviour value shows the behavior_no_value text instead of a number.
        ChartBehavior behavior = behaviors == null ? null : behaviors.get(date);
        ((TextView) convertView.findViewById(R.id.behavior_date_text_view))
                .setText(DateUtils.formatWithPattern("EEEE MMM d", date));
        ((TextView) convertView.findViewById(R.id.behavior_value_text_view))
                .setText(behavior == null ? context.getString(R.string.behavior_no_value) : String.valueOf(behavior.value));
        ((TextView) convertView.findViewById(R.id.behavior_entry_count_text_view))
                .setText(context.getResources().getQuantityString(R.plurals.behavior_entry_count,
                        getChildrenCount(groupPosition), getChildrenCount(groupPosition)));
        // The header shows the full weekday, short month and day number; the child count goes to
        // getQuantityString twice, once to pick the plural form and once as its format argument.
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.behavior_date_list_child_item, parent, false);
        }
        Object child = getChild(groupPosition, childPosition);
        String title;
        Date time;
        // The child's class decides which fields hold the text: a journal's title or an event's
        // name.
        if (child instanceof ChartJournal) {
            title = ((ChartJournal) child).title;
            time = ((ChartJournal) child).timestamp;
        } else {
            title = ((ChartEvent) child).name;
            time = ((ChartEvent) child).timestamp;
        }
        ((TextView) convertView.findViewById(R.id.behavior_entry_title_text_view)).setText(title);
        ((TextView) convertView.findViewById(R.id.behavior_entry_time_text_view))
                .setText(time == null ? "" : DateUtils.formatWithPattern("h:mm a", time));
        // A child without a timestamp shows an empty time rather than failing.
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows only show entries; none can be selected.
        return false;
    }
}
