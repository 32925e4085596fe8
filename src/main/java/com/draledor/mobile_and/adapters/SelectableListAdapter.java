/*
 * Shows each text as a tickable row whose tick comes from whether the caller's selected list
 * contains it; a tap toggles that membership and redraws. Since the selection lives only in that
 * shared list, rows stay right when views are recycled, and changes the caller makes show on the
 * next redraw.
 */
package com.draledor.mobile_and.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.ArrayList;

/**
 * A list of texts, each of which can be ticked. A tap adds the text to the selected list or
 * removes it, and that list is the caller's own.
 */
public class SelectableListAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<String> items;
    private final ArrayList<String> selected;

    public SelectableListAdapter(Context context, ArrayList<String> items, ArrayList<String> selected) {
        this.context = context;
        this.items = items;
        this.selected = selected;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are only stable while the items list keeps its
        // order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView row = (CheckedTextView) convertView;
        if (row == null) {
            row = (CheckedTextView) LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
        }
        final String item = items.get(position);
        row.setText(item);
        // Set on every bind, because a recycled row still carries the previous row's tick.
        row.setChecked(selected.contains(item));
        // A new listener is set on each bind so the tap acts on this position's text, not on the
        // text the recycled row last showed.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // remove returns false when the text was absent, so one call both untoggles and
                // detects the add case; matching is by equals, so equal texts in items tick
                // together.
                if (!selected.remove(item)) {
                    selected.add(item);
                }
                notifyDataSetChanged();
            }
        });
        return row;
    }
}
