/*
 * Shows the event's date and time from the "date" argument and, on a tap anywhere on the row,
 * opens EventDatePicker with that same Date object and the text view to update; getDate returns
 * the stored Date.
 */
package com.draledor.mobile_and.fragments.eventEntryFragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draledor.jake.trial.aut2001.R;
import com.draledor.mobile_and.dialogs.EventDatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimePickerFragment extends Fragment {
    View rootView;
    Date date;
    TextView dateText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.event_entry_time_picker, null);
        dateText = (TextView) rootView.findViewById(R.id.event_entry_time_picker_text);

        Bundle bundle = getArguments();
        date = (Date) bundle.getSerializable("date");

        // Abbreviated month, day, year, the literal word 'at' and 12-hour time with AM/PM, in the
        // device locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM d, yyyy 'at' h:mm a", Locale.getDefault());
        String current = simpleDateFormat.format(Calendar.getInstance().getTime());
        String stringDate = simpleDateFormat.format(date);
        // Dates are compared as formatted text, so only to the minute: a date in the current
        // minute leaves the layout's own text in place.
        if (!stringDate.equals(current))
            dateText.setText(stringDate);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventDatePicker.showPicker(date, getActivity(), dateText, EventDatePicker.PickerType.EVENT);
            }
        });
        return rootView;
    }

    /**
     * Returns the Date object read from the arguments; nothing in this class assigns another one.
     */
    public Date getDate() {
        return date;
    }

}
