/*
 * A started or ended observation event, stored in the "observationTimer" table and exchanged as
 * JSON. Its duration travels in minutes but is kept in elaspedTime as milliseconds.
 */
package com.draledor.mobile_and.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "observationTimer")
public class ObservationTimer {

    /**
     * These two constants are the intended values of eventTypeID.
     */
    public static final String STARTED_EVENT_TYPE_ID = "OBSERVATION_STARTED";
    public static final String STOPPED_EVENT_TYPE_ID = "OBSERVATION_ENDED";

    @JsonIgnore
    @DatabaseField(generatedId = true)
    public int id; // Database id field
    @JsonIgnore
    @DatabaseField
    public String uid;
    @DatabaseField
    public String clientThingId;
    @DatabaseField
    public String eventTypeID; // STARTED_EVENT_TYPE_ID or STOPPED_EVENT_TYPE_ID

    @JsonIgnore
    @DatabaseField
    public boolean isCurrent;
    @JsonIgnore
    @DatabaseField
    public boolean offline = false;

    /**
     * The field and the accessor pair share the name "duration"; the accessors perform the minute
     * and millisecond conversion.
     */
    @JsonProperty("duration")
    @DatabaseField
    public Long elaspedTime; // milliseconds

    @JsonIgnore
    @DatabaseField
    public Date appBackgroundTimestamp;

    // sent and received as minutes
    @JsonProperty("duration")
    public double getDuration() {
        // Unboxes elaspedTime, so it must be non-null. For example, 90000 ms becomes 90000 / 60 /
        // 1000 = 1.5 minutes.
        return (double) elaspedTime / 60.0 / 1000.0;
    }

    @JsonProperty("duration")
    public void setDuration(Double durationInMinutes) {
        // Takes minutes, fractions included, and must be non-null. For example, 1.5 gives 90000
        // ms, rounded to the nearest millisecond.
        this.elaspedTime = Math.round(durationInMinutes * 60 * 1000);
    }

    @DatabaseField
    public Date timestamp;

    /**
     * type defaults to "event" unless it is overwritten.
     */
    @DatabaseField
    public String type = "event";

}
