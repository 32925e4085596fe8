/*
 * Persisted and JSON-mapped group of EventOptions that belongs to an EventDefinition, with a flag
 * named multi.
 */
package com.draledor.mobile_and.models.events;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Collection;

@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "eventOptionGroup")
public class EventOptionGroup {

    @DatabaseField(generatedId = true)
    public int id;

    @DatabaseField
    public boolean multi;

    /**
     * Eager, so the options are loaded together with the group, from the EventOption rows whose
     * parent is this group.
     */
    @ForeignCollectionField(eager = true)
    public Collection<EventOption> options;

    @DatabaseField(foreign = true)
    public EventDefinition eventDefinition;
}
