/*
 * Persisted and JSON-mapped set of three flags about an EventDefinition (follow-up, observable and
 * regular); the definition is linked by a foreign key column, and unknown JSON properties are
 * skipped.
 */
package com.draledor.mobile_and.models.events;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "eventObservation")
public class EventObservation {

    @DatabaseField(generatedId = true)
    public int id;

    @DatabaseField(foreign = true)
    public EventDefinition eventDefinition;

    @DatabaseField
    public boolean hasFollowUp;

    @DatabaseField
    public boolean isObservable;

    @DatabaseField
    public boolean isRegular;
}
