/*
 * Persisted and JSON-mapped choice within an EventOptionGroup, carrying a title, alternative text,
 * a sub-event type id and several boolean flags.
 */
package com.draledor.mobile_and.models.events;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "eventOption")
public class EventOption {

    @DatabaseField(generatedId = true)
    public int id;

    @DatabaseField
    public boolean intensity;

    @DatabaseField
    public boolean note;

    @DatabaseField
    public boolean other;

    @DatabaseField
    public String subEventTypeID;

    @DatabaseField
    public String altText;

    @DatabaseField
    public boolean rating;

    @DatabaseField
    public String title;

    @DatabaseField
    public boolean camera;

    /**
     * Foreign key back to the owning group; EventOptionGroup's options collection is filled from
     * the rows whose parent points at that group.
     */
    @DatabaseField(foreign = true)
    public EventOptionGroup parent;
}
