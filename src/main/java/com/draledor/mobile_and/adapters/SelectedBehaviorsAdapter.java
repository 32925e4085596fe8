/*
 * Lists a fixed number of rows, maxSelections, however many behaviours are picked: getItem returns
 * null past the end of the selected list and getView then shows the empty-slot text. Picks beyond
 * maxSelections are never shown. Rows read the list at draw time, so the caller must notify after
 * changing it.
 */
package com.draledor.mobile_and.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draledor.jake.trial.aut2001.R;
import com.draledor.mobile_and.models.symptoms.SymptomDefinition;

import java.util.ArrayList;

/**
 * The picked behaviours, one numbered row per slot up to maxSelections; a slot not yet filled
 * says so. The list is the caller's own and is only read.
 */
public class SelectedBehaviorsAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<SymptomDefinition> selected;
    private final int maxSelections;

    public SelectedBehaviorsAdapter(Context context, ArrayList<SymptomDefinition> selected, int maxSelections) {
        this.context = context;
        this.selected = selected;
        this.maxSelections = maxSelections;
    }

    @Override
    public int getCount() {
        // The count ignores selected.size(), so with 3 slots and 1 pick there are still 3 rows.
        return maxSelections;
    }

    @Override
    public SymptomDefinition getItem(int position) {
        // Returns null for slots not yet filled instead of throwing IndexOutOfBounds.
        return position < selected.size() ? selected.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
        SymptomDefinition behavior = getItem(position);
        String name = behavior != null ? behavior.medium : context.getString(R.string.selected_behavior_empty_slot);
        // The slot number is one-based: position 0 is shown as slot 1, with the behaviour's medium
        // name or the empty-slot text as the second format argument.
        row.setText(String.format(context.getString(R.string.selected_behavior_slot), position + 1, name));
        return row;
    }
}
