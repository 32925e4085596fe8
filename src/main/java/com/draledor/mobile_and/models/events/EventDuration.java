/*
 * ORMLite row (table eventDuration) holding whether a duration is required, its text, an interval
 * and a measurement, plus a foreign reference back to its EventDefinition.
 */
package com.draledor.mobile_and.models.events;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable (tableName="eventDuration")
@JsonIgnoreProperties (ignoreUnknown=true)
public class EventDuration
{
    @DatabaseField (generatedId=true)
    public int id;

    @DatabaseField (foreign=true)
    public EventDefinition eventDefinition;

    @DatabaseField
    public boolean required;

    @DatabaseField
    public String text;

    @DatabaseField
    public int interval;

    @DatabaseField
    public String measurement;
}
