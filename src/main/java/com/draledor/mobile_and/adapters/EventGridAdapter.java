/*
 * The events list alone decides the cell count and the order of cells; dailyEvents only adds
 * status marks, matched to cells by eventTypeID. updateEvents replaces both lists together. Cells
 * are reused, so getView resets the icon and the mark before filling them.
 */
package com.draledor.mobile_and.adapters;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.draledor.jake.trial.aut2001.R;
import com.draledor.mobile_and.models.events.EventDefinition;
import com.draledor.mobile_and.util.ImageLoader;

import java.util.List;

/**
 * Grid of event types to log: each cell shows the type's icon and title. A type that is one of
 * the day's prompts (the daily list) is marked as still to log or as logged.
 */
public class EventGridAdapter extends BaseAdapter {

    private final Context context;
    private List<EventDefinition> events;
    /**
     * Null until updateEvents supplies it, and then no cell shows a mark.
     */
    private List<EventDefinition> dailyEvents;

    public EventGridAdapter(Context context, List<EventDefinition> events, FragmentManager fragmentManager) {
        this.context = context;
        this.events = events;
    }

    /**
     * Shows these events from now on; dailyEvents may be null (no marks).
     */
    public void updateEvents(List<EventDefinition> events, List<EventDefinition> dailyEvents) {
        this.events = events;
        // Either list may be replaced while the grid shows the old one; the new lists apply to
        // views built from now on.
        this.dailyEvents = dailyEvents;
    }

    public EventDefinition getEventDefinition(int position) {
        return events.get(position);
    }

    @Override
    public int getCount() {
        return events.size();
    }

    @Override
    public Object getItem(int position) {
        return events.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id is only valid for the current list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.event_item_layout, parent, false);
        }
        EventDefinition event = events.get(position);
        ((TextView) view.findViewById(R.id.event_item_title)).setText(event.title);
        ImageView icon = (ImageView) view.findViewById(R.id.event_item_icon);
        // The default icon is set first so a reused cell never keeps another event's image, and it
        // stays when the event has no imageUrl.
        icon.setImageResource(R.drawable.event_item_default_icon);
        if (event.imageUrl != null) {
            // imageUrl is taken as a path on the default server and appended to that server's
            // address.
            ImageLoader.getImageLoader(context).displayImage(context.getString(R.string.default_server) + event.imageUrl, icon);
        }

        ImageView status = (ImageView) view.findViewById(R.id.event_item_status);
        // Hidden first, so a reused cell drops the mark of the event it showed before.
        status.setVisibility(View.GONE);
        if (dailyEvents != null) {
            for (EventDefinition daily : dailyEvents) {
                // Every daily entry with this type sets the mark, so with duplicate entries the
                // last one decides it.
                if (daily.eventTypeID.equals(event.eventTypeID)) {
                    // A complete entry shows the logged mark, any other the to-log mark.
                    status.setImageResource(daily.isComplete ? R.drawable.event_item_logged : R.drawable.event_item_to_log);
                    status.setVisibility(View.VISIBLE);
                }
            }
        }
        return view;
    }
}
