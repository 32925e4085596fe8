package com.draledor.mobile_and.util;

import android.content.ContentUris;
import android.content.Context;
import android.provider.CalendarContract;

import com.draledor.mobile_and.models.treatments.TreatmentAppointment;

/**
 * The device calendar's copy of an appointment.
 */
public final class CalendarSync {

    private CalendarSync() {
    }

    /**
     * Removes the calendar event whose id the appointment's sync record holds.
     */
    public static void deleteAppointmentEvent(Context context, TreatmentAppointment appointment) {
        context.getContentResolver().delete(ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI,
                appointment.calendarSync.nativeCalendarID), null, null);
    }
}
