/*
 * Builds the contents of a day's event summary list. The constructor groups the day's chart events
 * by name and counts them, then sorts the groups so the most frequent comes first. The list then
 * shows, in order, a header with the total count and the date, one row per group, and, only when
 * journals exist, a journal header followed by one row per journal. getCount, getItem and
 * getRowType share the same position arithmetic, and getView uses the row type both to pick a
 * layout and to check whether a recycled view can be reused.
 */
package com.draledor.mobile_and.adapters.journey;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draledor.jake.trial.aut2001.R;
import com.draledor.mobile_and.models.charting.ChartEvent;
import com.draledor.mobile_and.models.charting.ChartJournal;
import com.draledor.mobile_and.util.DateUtils;
import com.draledor.mobile_and.util.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

public class JourneyEventCountAdapter extends BaseAdapter {
    private enum RowType {
        EVENT_DATE_HEADER, EVENT_TYPE, JOURNAL_HEADER, JOURNAL
    }

    private final Context context;
    /**
     * Total number of raw events, not the number of groups; the header text uses it.
     */
    private final int eventCount;
    private ArrayList<EventGroup> eventGroups;
    private List<ChartJournal> journals;
    private final Date date;

    public JourneyEventCountAdapter(Context context, Date date,
            List<ChartEvent> events, List<ChartJournal> journals) {
        this.context = context;
        this.journals = journals;
        this.eventCount = events.size();
        this.date = date;

        // A LinkedHashMap keeps groups in the order each name is first seen, so the later sort
        // breaks ties in that order, since Collections.sort is stable.
        LinkedHashMap<String, EventGroup> eventMap = new LinkedHashMap<>();
        for (ChartEvent event : events) {
            if (eventMap.containsKey(event.name)) {
                eventMap.get(event.name).increment();
            } else {
                // A new group starts at a count of 1 and takes its icon from the first event with
                // that name.
                eventMap.put(event.name, new EventGroup(event.name, event.icon));
            }
        }
        eventGroups = new ArrayList<>(eventMap.values());

        Collections.sort(eventGroups, new Comparator<Object>() {
            public int compare(Object a, Object b) {
                return compareGroups((EventGroup) a, (EventGroup) b);
            }

            public int compareGroups(EventGroup a, EventGroup b) {
                // Gives descending order: with counts 2 and 5, the result is 3, so the group with
                // 5 comes first.
                return b.count - a.count;
            }
        });
    }

    @Override
    public int getCount() {
        // With no journals the journal header is left out too, so 3 groups give 4 rows.
        if (journals.isEmpty()) {
            return eventGroups.size() + 1; // + 1 for the event count text view element
        } else {
            // + 2 for the event count and journal header
            return eventGroups.size() + journals.size() + 2;
        }
    }

    @Override
    public Object getItem(int i) {
        if (i == 0) {
            // Event Date Header
            return null;
        } else if (i - 1 < eventGroups.size()) {
            return eventGroups.get(i - 1);
        } else if (i == eventGroups.size() + 1) {
            // Journal Header
            return null;
        } else {
            // With 3 groups, position 4 is the journal header and positions 5 and 6 map to journal
            // indexes 0 and 1.
            int index = i - (eventGroups.size() + 2);
            return journals.get(index);
        }
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    private RowType getRowType(int i) {
        if (i == 0) {
            return RowType.EVENT_DATE_HEADER;
        } else if (i - 1 < eventGroups.size()) {
            return RowType.EVENT_TYPE;
        } else if (i == eventGroups.size() + 1) {
            return RowType.JOURNAL_HEADER;
        } else {
            return RowType.JOURNAL;
        }
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        // Each layout is tagged with its row type, and a recycled view is reused only when its tag
        // matches, because a view of another row type would lack the needed child views.
        if (view == null || view.getTag() != getRowType(i)) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            switch (getRowType(i)) {
                case EVENT_DATE_HEADER:
                    view = inflater.inflate(R.layout.journey_event_count_dialog_event_count_list_item, parent, false);
                    view.setTag(RowType.EVENT_DATE_HEADER);
                    break;
                case EVENT_TYPE:
                    view = inflater.inflate(R.layout.journey_event_count_dialog_event_type_list_item, parent, false);
                    view.setTag(RowType.EVENT_TYPE);
                    break;
                case JOURNAL_HEADER:
                    view = inflater.inflate(R.layout.journey_event_count_dialog_journal_list_header_item, parent, false);
                    view.setTag(RowType.JOURNAL_HEADER);
                    break;
                case JOURNAL:
                    view = inflater.inflate(R.layout.journey_event_count_dialog_journal_list_item, parent, false);
                    view.setTag(RowType.JOURNAL);
                    break;
            }
        }
        switch (getRowType(i)) {
            case EVENT_DATE_HEADER:
                StringBuilder sb = new StringBuilder();
                sb.append(eventCount);
                // Exactly one event gives the singular "Event", and every other count, 0 included,
                // gives "Events".
                if (eventCount == 1) {
                    sb.append(" Event On ");
                } else {
                    sb.append(" Events On ");
                }
                ((TextView) view.findViewById(R.id.dialog_number_of_events_text_view))
                        .setText(sb.toString());
                ((TextView) view.findViewById(R.id.dialog_date_text_view))
                        .setText(DateUtils.formatWithPattern("EEEE MMM d, yyyy", date));
                break;
            case EVENT_TYPE:
                // The cast holds because getItem returns an EventGroup for every EVENT_TYPE
                // position.
                final EventGroup eventGroup = (EventGroup) getItem(i);

                // Icon
                ImageView eventIcon = (ImageView) view.findViewById(R.id.journey_dialog_event_type_icon);
                ImageLoader.getImageLoader(context).displayImage(
                        context.getString(R.string.default_server) + eventGroup.icon, eventIcon);

                // Title
                TextView eventTitle = (TextView) view.findViewById(R.id.journey_dialog_event_type_text_view);
                eventTitle.setText(eventGroup.getName());

                // Count
                TextView eventCount = (TextView) view
                        .findViewById(R.id.journey_dialog_event_type_count_text_view);
                eventCount.setText(Integer.toString(eventGroup.getCount()));
                break;
            // The journal header layout is static, so there is nothing to bind.
            case JOURNAL_HEADER:
                break;
            case JOURNAL:
                final ChartJournal journal = (ChartJournal) getItem(i);

                // Title
                TextView journalTitle = (TextView) view
                        .findViewById(R.id.journey_journal_list_item_title);
                journalTitle.setText(journal.title);

                // When clicked, show the journal entry
                View journalReadButton = view
                        .findViewById(R.id.journey_journal_list_item_read_button);
                // A new listener is attached on each bind, so a recycled row always opens the
                // journal it currently shows.
                journalReadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Dialog dialog = new Dialog(context, R.style.dialog_no_title);
                        dialog.setContentView(R.layout.dialog_journey_journal_entry);

                        // The location line is hidden when there is no location or its title is
                        // empty, and it is set visible again otherwise.
                        if (journal.location == null
                                || TextUtils.isEmpty(journal.location.title)) {
                            dialog.findViewById(R.id.journey_journal_context_layout)
                                    .setVisibility(View.GONE);
                        } else {
                            dialog.findViewById(R.id.journey_journal_context_layout)
                                    .setVisibility(View.VISIBLE);
                            ((TextView) dialog.findViewById(R.id.journey_journal_context_text))
                                    .setText(journal.location.title);
                        }

                        ((TextView) dialog.findViewById(R.id.dialog_journal_title_text_view))
                                .setText(journal.title);
                        ((TextView) dialog.findViewById(R.id.dialog_journal_body_text_view))
                                .setText(journal.content);
                        ((TextView) dialog.findViewById(R.id.dialog_journal_timestamp_text_view))
                                .setText(
                                        DateUtils.formatWithPattern("h:mm a",
                                                journal.created.timestamp));
                        ((TextView) dialog.findViewById(R.id.dialog_journal_created_text_view))
                                .setText(
                                        String.format("Created by %s",
                                                journal.created.person.name));
                        // A color value of 0 is fully transparent, so only the layout's own
                        // background shows around the dialog.
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                        dialog.show();
                    }
                });
        }

        return view;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * One row per distinct event name: the name and icon come from the first matching event, and
     * count goes up once for each further event with that name.
     */
    class EventGroup {
        private final String name;
        private final String icon;
        private int count = 1;

        public EventGroup(String name, String icon) {
            this.name = name;
            this.icon = icon;
        }

        public void increment() {
            count++;
        }

        public String getName() {
            return name;
        }

        public int getCount() {
            return count;
        }
    }
}
