/*
 * ORMLite row pairing an appointment ID string with a long native calendar ID, keyed by a
 * generated int id.
 */
package com.draledor.mobile_and.models.treatments;

import com.j256.ormlite.field.DatabaseField;

public class CalendarSync {

    @DatabaseField(generatedId = true)
    public int id;

    @DatabaseField
    public String appointmentID;

    @DatabaseField
    public long nativeCalendarID;
}
