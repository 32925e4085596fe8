/*
 * Persisted and JSON-mapped rule tying an EventDefinition to a frequency string and a required
 * flag; the foreign field stores only the definition's id column, and unknown JSON properties are
 * skipped.
 */
package com.draledor.mobile_and.models.events;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "eventMandatory")
public class EventMandatory {

    @DatabaseField(generatedId = true)
    public int id;

    @DatabaseField(foreign = true)
    public EventDefinition eventDefinition;

    @DatabaseField
    public String frequency;

    @DatabaseField
    public boolean required;
}
