/*
 * Opens a date dialog and, only once a date is set, a time dialog; both write into one Calendar
 * seeded from the given Date. The Date and label change only after the time is set, so cancelling
 * either dialog leaves both untouched.
 */
package com.draledor.mobile_and.dialogs;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateFormat;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Asks for a date, then a time. The chosen moment is written into the given Date in place, so the
 * caller that holds that Date sees it, and the label shows it.
 */
public class EventDatePicker {

    public enum PickerType {
        EVENT
    }

    public static void showPicker(final Date date, final FragmentActivity activity, final TextView label, PickerType type) {
        // Seeded from the Date so both dialogs open on its current value; its seconds and
        // milliseconds are never reset and carry into the result.
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // The month comes zero-based from DatePicker, which Calendar.set also expects;
                // hour and minute keep the old values until the time dialog sets them.
                calendar.set(year, month, day);
                new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hour, int minute) {
                        calendar.set(Calendar.HOUR_OF_DAY, hour);
                        calendar.set(Calendar.MINUTE, minute);
                        // Written in place with setTime, because callers hold this same Date
                        // object.
                        date.setTime(calendar.getTimeInMillis());
                        // The label always uses a 12-hour clock with AM/PM in the default locale,
                        // even when the time dialog followed the device's 24-hour setting.
                        label.setText(new SimpleDateFormat("MMM d, yyyy 'at' h:mm a", Locale.getDefault()).format(date));
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(activity)).show();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }
}
