/*
 * One row of the table "relatedItem" that links an id and version to local symptom, journal, daily
 * tracker, event or appointment rows. JSON exchanges only id and version, because the local key
 * and every link are JsonIgnore.
 */
package com.draledor.mobile_and.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.draledor.mobile_and.models.DailyTracker.DailyTracker;
import com.draledor.mobile_and.models.events.Event;
import com.draledor.mobile_and.models.journals.Journal;
import com.draledor.mobile_and.models.symptoms.Symptom;
import com.draledor.mobile_and.models.treatments.TreatmentAppointment;

@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "relatedItem")
public class RelatedItem {
    @DatabaseField
    public String id;
    @DatabaseField
    public String version;

    @JsonIgnore
    @DatabaseField(generatedId = true)
    public int _id;

    /**
     * Each foreign field stores only the linked row's id column, and foreignAutoRefresh loads the
     * rest when a RelatedItem is queried. These fields lack foreignAutoCreate, so the linked row
     * has to be saved before this item is.
     */
    @JsonIgnore
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    public Symptom symptom;

    @JsonIgnore
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    public Journal journal;

    @JsonIgnore
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    public DailyTracker dailyTracker;

    @JsonIgnore
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    public Event event;

    @JsonIgnore
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    public TreatmentAppointment appointment;
}
