/*
 * Definition of an event type, stored in the ORMLite table eventDefinitions and read from JSON
 * with unknown keys skipped. Its duration, mandatory, intensity and rating parts are separate rows
 * that are created with it and loaded back with it, up to three levels deep. The option groups are
 * fetched eagerly whenever a definition loads. Definitions sort by title.
 */
package com.draledor.mobile_and.models.events;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Collection;

@DatabaseTable (tableName="eventDefinitions")
@JsonIgnoreProperties (ignoreUnknown=true)
public class EventDefinition implements Comparable<EventDefinition>
{
    @DatabaseField (generatedId=true)
    public int id;

    @DatabaseField
    public String uid;

    @DatabaseField
    public String title;

    @DatabaseField
    public String description;

    @DatabaseField
    public String imageUrl;

    @DatabaseField (foreign=true, foreignAutoCreate=true, foreignAutoRefresh=true, maxForeignAutoRefreshLevel=3)
    public EventDuration duration;

    @DatabaseField (foreign=true, foreignAutoCreate=true, foreignAutoRefresh=true, maxForeignAutoRefreshLevel=3)
    public EventMandatory mandatory;

    @DatabaseField (foreign=true, foreignAutoCreate=true, foreignAutoRefresh=true, maxForeignAutoRefreshLevel=3)
    public EventInput intensity;

    @DatabaseField (foreign=true, foreignAutoCreate=true, foreignAutoRefresh=true, maxForeignAutoRefreshLevel=3)
    public EventInput rating;

    @DatabaseField
    public String eventTypeID;

    @DatabaseField
    public boolean observable;

    @DatabaseField
    public boolean camera;

    @DatabaseField
    public boolean note;

    @DatabaseField
    public boolean hasFollowup;

    @DatabaseField
    public boolean optionGroupSelectionRequired;

    @DatabaseField
    public String optionGroupText;

    // Has no column annotation, so it is not stored and starts false on every new or loaded
    // object.
    public boolean isComplete = false;

    @ForeignCollectionField (eager=true)
    public Collection<EventOptionGroup> optionGroups;

    @Override
    public int compareTo (EventDefinition other)
    {
        // Sorts by title in case-sensitive String.compareTo order; both titles must be non-null or
        // a NullPointerException is thrown.
        return title.compareTo(other.title);
    }
}
