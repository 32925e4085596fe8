/*
 * Shows onboarding options as check rows and keeps the chosen strings in a list the caller passes
 * in. A tap adds or removes the row's option, and clears earlier picks first when only one is
 * allowed. It then posts an event on the shared Otto bus that enables or disables the Next button,
 * and redraws every row from the list.
 */
package com.draledor.mobile_and.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.draledor.jake.trial.aut2001.R;
import com.draledor.mobile_and.results.SimpleResult;
import com.draledor.mobile_and.services.AssessmentManager;

import java.util.ArrayList;

public class OnboardCheckboxAdapter extends ArrayAdapter {
    private ArrayList<String> selectedItems;
    private com.squareup.otto.Bus eventBus;
    private final boolean allowMultiple;

    public OnboardCheckboxAdapter(Context context, ArrayList<String> options, ArrayList<String> selectedItems, boolean allowMultiple) {
        super(context, R.layout.onboard_checkbox_layout, options);
        this.selectedItems = selectedItems;
        this.eventBus = AssessmentManager.getEventBus();
        this.allowMultiple = allowMultiple;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View listItem = super.getView(position, convertView, parent);
        final CheckedTextView checkBox = (CheckedTextView) listItem.findViewById(R.id.checkBox);

        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The check mark mirrors the list, because getView sets it from selectedItems on
                // every draw.
                if (checkBox.isChecked()) {
                    selectedItems.remove(getItem(position));
                } else {
                    // In single mode a new pick replaces the old one, and the redraw below
                    // unchecks the old row.
                    if (!allowMultiple && !selectedItems.isEmpty()) {
                        selectedItems.clear();
                    }
                    selectedItems.add((String) getItem(position));
                }
                updateNextButtonState();
                notifyDataSetChanged();
            }
        });

        // The check state and bold face are set from the list for recycled rows too.
        setItemChecked(selectedItems.contains(getItem(position)), checkBox);

        return listItem;
    }

    public void setItemChecked(boolean selected, CheckedTextView item) {
        item.setChecked(selected);
        // Make item bold if selected
        item.setTypeface(null, item.isChecked() ? Typeface.BOLD : Typeface.NORMAL);
    }

    /**
     * Posts an event that disables the "Next" button when nothing is selected
     * and enables it otherwise.
     */
    private void updateNextButtonState() {
        if (selectedItems.isEmpty()) {
            // Each event carries the disable or enable string resource text and an empty second
            // value.
            eventBus.post(new SimpleResult(getContext().getString(R.string.onboarding_disable_next_button), ""));
        } else {
            eventBus.post(new SimpleResult(getContext().getString(R.string.onboarding_enable_next_button), ""));
        }
    }
}
