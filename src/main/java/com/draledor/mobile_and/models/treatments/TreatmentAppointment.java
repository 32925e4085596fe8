/*
 * Models an appointment, stored in the "treatmentAppointment" ORMLite table and mapped to and from
 * JSON by Jackson, with unknown JSON keys ignored. The attended flag is kept as a string column
 * but exposed to JSON as a Boolean through the annotated getter and setter. The comparator sorts
 * appointments by start date.
 */
package com.draledor.mobile_and.models.treatments;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.draledor.mobile_and.models.Assessment;

import java.util.Comparator;
import java.util.Date;

@DatabaseTable(tableName = "treatmentAppointment")
@JsonIgnoreProperties(ignoreUnknown = true)
public class TreatmentAppointment extends Assessment {
    @DatabaseField
    public String note;
    /**
     * Left out of JSON but loaded with the appointment from the database, with nested foreign
     * objects refreshed up to three levels deep.
     */
    @JsonIgnore
    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 3)
    public Provider provider;
    @DatabaseField
    public String appointmentAttended;
    @DatabaseField
    public String service;
    @JsonProperty("start-date")
    @DatabaseField
    public Date startDate;
    @JsonProperty("end-date")
    @DatabaseField
    public Date endDate;
    /**
     * This field has neither a JSON mapping nor a column, so among the shown code it is carried
     * only through the Parcel wrapper.
     */
    @JsonIgnore
    public CalendarSync calendarSync;
    @DatabaseField
    public String color;

    /**
     * Defaults to "appointment" on every new instance; it has no column, so it is not stored in
     * the table.
     */
    public String type = "appointment";

    @JsonProperty("appointmentAttended")
    public Boolean getAppointmentAttended() {
        if (appointmentAttended == null)
            return null;
        return Boolean.parseBoolean(appointmentAttended);
    }

    @JsonProperty("appointmentAttended")
    public void setAppointmentAttended(Boolean attended) {
        if (attended == null)
            this.appointmentAttended = null;
        else
            this.appointmentAttended = attended.toString();
    }


    /**
     * Sorts ascending by startDate, earliest first; both appointments need a non-null startDate.
     */
    public static Comparator<TreatmentAppointment> AppointmentDateComparator = new Comparator<TreatmentAppointment>() {

        @Override
        public int compare(TreatmentAppointment app1, TreatmentAppointment app2) {
            return app1.startDate.compareTo(app2.startDate);
        }

    };



}
