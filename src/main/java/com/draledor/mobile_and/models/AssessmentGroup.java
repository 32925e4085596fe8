/*
 * Jackson target that collects events, symptoms and journals from the singular JSON keys event,
 * symptom and journal, ignoring unknown keys. A key missing from the JSON leaves its list null,
 * and each getter returns the held list itself rather than a copy.
 */
package com.draledor.mobile_and.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.draledor.mobile_and.models.events.Event;
import com.draledor.mobile_and.models.journals.Journal;
import com.draledor.mobile_and.models.symptoms.Symptom;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AssessmentGroup {

    @JsonProperty("event")
    protected List<Event> events;
    @JsonProperty("symptom")
    protected List<Symptom> symptoms;
    @JsonProperty("journal")
    protected List<Journal> journals;

    public List<Journal> getJournals() {
        return journals;
    }

    public List<Event> getEvents() {
        return events;
    }

    public List<Symptom> getSymptoms() {
        return symptoms;
    }
}
