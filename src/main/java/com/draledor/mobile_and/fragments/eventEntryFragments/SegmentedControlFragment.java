/*
 * Shows a question above a row of segmented radio buttons built from the "options" argument, with
 * the button at the 1-based "selectedOption" position checked at start. getSelectedIndex reads the
 * choice back with the same 1-based numbering, so its result can be passed in again as
 * "selectedOption".
 */
package com.draledor.mobile_and.fragments.eventEntryFragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.draledor.jake.trial.aut2001.R;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;

public class SegmentedControlFragment extends Fragment {
    SegmentedGroup segmentedGroup;
    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.event_entry_segmented_control, null);
        TextView questionText = (TextView) rootView.findViewById(R.id.event_segmented_control_question);

        Bundle bundle = getArguments();
        ArrayList<String> options = bundle.getStringArrayList("options");
        String question = bundle.getString("question");
        // Defaults to -1, which matches no button because numbering starts at 1.
        int selectedOption = bundle.getInt("selectedOption", -1);
        segmentedGroup = (SegmentedGroup) rootView.findViewById(R.id.event_segmented_group_container);
        segmentedGroup.setTintColor(getResources().getColor(R.color.event_color_blue));

        int buttonNumber = 1;
        for (String string : options) {
            // add a segmented button
            RadioButton segmentedButton = (RadioButton) inflater.inflate(R.layout.segment_radio_button_template, null);
            segmentedButton.setText(string);
            // set layer type software
            segmentedButton.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

            // Weight 1 on every button shares the row width equally among them.
            RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT, 1);
            segmentedButton.setLayoutParams(layoutParams);
            segmentedGroup.addView(segmentedButton);
            // The check comes after addView, so the button is already a child of the group when it
            // is checked.
            if (selectedOption == buttonNumber)
                segmentedGroup.check(segmentedButton.getId());
            buttonNumber++;
        }
        segmentedGroup.updateBackground();
        questionText.setText(question);
        return rootView;
    }

    /**
     * Finds the checked button and returns its 1-based child position, e.g. the third button gives
     * 3. Returns -1 before onCreateView has run or when no button is checked.
     */
    public int getSelectedIndex() {
        RadioButton selectedButton = null;
        if (segmentedGroup != null)
            selectedButton = (RadioButton) rootView.findViewById(segmentedGroup.getCheckedRadioButtonId());
        int selectionIndex = -1;
        if (selectedButton != null) {
            for (int i = 0; i < segmentedGroup.getChildCount(); i++) {
                if (segmentedGroup.getChildAt(i).equals(selectedButton))
                    selectionIndex = i + 1;
            }
        }
        return selectionIndex;
    }
}
