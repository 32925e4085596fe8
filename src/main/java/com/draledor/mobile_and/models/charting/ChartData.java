/*
 * Holds one dated entry of chart data, read by Jackson with unknown properties skipped: its
 * journals, events and behaviors. Each getter builds a new list every call, empty when the field
 * is null, so callers can change the result without touching the stored collection. The setters
 * keep the list they are given.
 */
package com.draledor.mobile_and.models.charting;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

@JsonIgnoreProperties (ignoreUnknown=true)
public class ChartData
{
    // The JSON key "date" fills this field.
    @JsonProperty ("date")
    public Date timestamp;
    public String uid;
    public Collection<ChartJournal> journals;
    public Collection<ChartEvent> events;
    public Collection<ChartBehavior> behaviors;

    public List<ChartJournal> getJournals ()
    {
        return journals == null ? new ArrayList<>() : new ArrayList<>(journals);
    }

    // Stores the given list itself rather than a copy; null is accepted and reads back as an empty
    // list.
    public void setJournals (List<ChartJournal> journals)
    {
        this.journals = journals;
    }

    public List<ChartEvent> getEvents ()
    {
        return events == null ? new ArrayList<>() : new ArrayList<>(events);
    }

    public void setEvents (List<ChartEvent> events)
    {
        this.events = events;
    }

    public List<ChartBehavior> getBehaviors ()
    {
        return behaviors == null ? new ArrayList<>() : new ArrayList<>(behaviors);
    }

    public void setBehaviors (List<ChartBehavior> behaviors)
    {
        this.behaviors = behaviors;
    }
}
