/*
 * Records, for each data category, the time it was last received, both as an ORMLite row in the
 * "lastReceived" table keyed by uid and as a Jackson-mapped JSON object. Each stored Date column
 * reaches JSON only through a getter/setter pair that wraps it in a LastReceivedItem. In JSON a
 * category appears as an object with a timestamp, while the table keeps a bare Date. Several JSON
 * keys differ from the column names, so the annotations on each accessor pair, not the field
 * names, decide which column a key fills.
 */
package com.draledor.mobile_and.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * With ignoreUnknown, keys in the response that match no property are skipped instead of failing
 * deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "lastReceived")
public class LastReceived {

    public boolean emergencyProviderContactUpdated;
    public boolean morningScaleUpdated;
    public boolean appointmentUpdated;
    public boolean profileUpdated;
    public boolean eventsUpdated;
    public boolean meddevUpdated;
    public boolean symptomsUpdate;
    public boolean journalUpdate;

    public boolean relatedAccountsUpdated;
    public boolean eveningScaleDefinitionsUpdated;

    public boolean eventDefinitionsUpdated;
    public boolean symptomDefinitionsUpdated;
    @DatabaseField(columnName = "morningScale")
    public Date morningScale;

    /**
     * uid is the row id, so the table holds one row per uid.
     */
    @DatabaseField(id = true)
    public String uid;

    @DatabaseField(columnName = "journal")
    public Date journal;
    @DatabaseField(columnName = "symptom")
    public Date symptom;
    @DatabaseField(columnName = "daily")
    public Date daily;
    @DatabaseField(columnName = "event")
    public Date event;
    @DatabaseField(columnName = "medDevComplete")
    public Date medDevComplete;
    @DatabaseField(columnName ="medDevInProgress")
    public Date medDevInProgress;

    /**
     * Builds a new LastReceivedItem on every call, so the JSON value is always an object. A null
     * Date gives an item with a null timestamp, not a null object.
     */
    @JsonProperty("journal")
    public LastReceivedItem getJournal() {
        return new LastReceivedItem(journal);
    }

    /**
     * Expects a non-null item; only its timestamp is kept, and the wrapper itself is discarded.
     */
    @JsonProperty("journal")
    public void setJournal(LastReceivedItem journal) {
        this.journal = journal.timestamp;
    }

    @JsonProperty("symptom")
    public LastReceivedItem getSymptom() {
        return new LastReceivedItem(symptom);
    }

    @JsonProperty("symptom")
    public void setSymptom(LastReceivedItem symptom) {
        this.symptom = symptom.timestamp;
    }

    @JsonProperty("daily")
    public LastReceivedItem getDaily() {
        return new LastReceivedItem(daily);
    }

    @JsonProperty("daily")
    public void setDaily(LastReceivedItem daily) {
        this.daily = daily.timestamp;
    }

    @JsonProperty("event")
    public LastReceivedItem getEvent() {
        return new LastReceivedItem(event);
    }

    @JsonProperty("event")
    public void setEvent(LastReceivedItem event) {
        this.event = event.timestamp;
    }

    @DatabaseField(columnName = "appointment")
    public Date appointment;

    @JsonProperty("appointment")
    public LastReceivedItem getAppointment() {
        return new LastReceivedItem(appointment);
    }

    @JsonProperty("appointment")
    public void setAppointment(LastReceivedItem appointment) {
        this.appointment = appointment.timestamp;
    }

    @DatabaseField(columnName = "emergencyProviderContact")
    public Date emergencyProviderContact;

    /**
     * The JSON key "emergencyOrProviderContact" differs from the column and field name
     * "emergencyProviderContact"; only these accessors connect the two.
     */
    @JsonProperty("emergencyOrProviderContact")
    public LastReceivedItem getEmergencyOrProviderContact() {
        return new LastReceivedItem(emergencyProviderContact);
    }

    @JsonProperty("emergencyOrProviderContact")
    public void setEmergencyOrProviderContact(LastReceivedItem emergencyOrProviderContact) {
        this.emergencyProviderContact = emergencyOrProviderContact.timestamp;
    }

    /**
     * The field and the accessor pair share the same JSON name. Jackson prefers the setter and
     * getter over the field, so the Date to LastReceivedItem conversion is what actually runs.
     */
    @DatabaseField(columnName = "eveningScaleDefinitions")
    @JsonProperty("eveningScale-definition")
    public Date eveningScaleDefinitions;

    @JsonProperty("eveningScale-definition")
    public LastReceivedItem getEveningScaleDefinitions() {
        return new LastReceivedItem(eveningScaleDefinitions);
    }

    @JsonProperty("eveningScale-definition")
    public void setEveningScaleDefinitions(LastReceivedItem eveningScaleDefinitions) {
        this.eveningScaleDefinitions = eveningScaleDefinitions.timestamp;
    }

    @DatabaseField(columnName = "relatedAccounts")
    public Date relatedAccounts;

    /**
     * The hyphenated key "related-accounts" fills the relatedAccounts column.
     */
    @JsonProperty("related-accounts")
    public LastReceivedItem getRelatedAccounts() {
        return new LastReceivedItem(relatedAccounts);
    }

    @JsonProperty("related-accounts")
    public void setRelatedAccounts(LastReceivedItem relatedAccounts) {
        this.relatedAccounts = relatedAccounts.timestamp;
    }

    @DatabaseField(columnName = "profile")
    public Date profile;

    /**
     * The JSON key "fragment_profile" feeds the profile column.
     */
    @JsonProperty("fragment_profile")
    public LastReceivedItem getProfile() {
        return new LastReceivedItem(profile);
    }

    @JsonProperty("fragment_profile")
    public void setProfile(LastReceivedItem profile) {
        this.profile = profile.timestamp;
    }

    @DatabaseField(columnName = "symptomDefinitions")
    public Date symptomDefinitions;

    @JsonProperty("symptom-definitions")
    public LastReceivedItem getSymptomDefinitions() {
        return new LastReceivedItem(symptomDefinitions);
    }

    @JsonProperty("symptom-definitions")
    public void setSymptomDefinitions(LastReceivedItem symptomDefinitions) {
        this.symptomDefinitions = symptomDefinitions.timestamp;
    }

    @DatabaseField(columnName = "eventDefinitions")
    public Date eventDefinitions;

    /**
     * The key is "events-definitions", with a plural "events", while the column is
     * eventDefinitions.
     */
    @JsonProperty("events-definitions")
    public LastReceivedItem getEventDefinitions() {
        return new LastReceivedItem(eventDefinitions);
    }

    @JsonProperty("events-definitions")
    public void setEventDefinitions(LastReceivedItem eventDefinitions) {
        this.eventDefinitions = eventDefinitions.timestamp;
    }

    @JsonProperty("morningScale")
    public LastReceivedItem getMorningScale() {
        return new LastReceivedItem(morningScale);
    }

    @JsonProperty("morningScale")
    public void setMorningScale(LastReceivedItem morningScale) {
        this.morningScale = morningScale.timestamp;
    }

    /**
     * "devHistory" fills medDevComplete, while "developmentalHistoryJson" below fills
     * medDevInProgress. The two keys must not be swapped.
     */
    @JsonProperty("devHistory")
    public LastReceivedItem getMedDevComplete() {
        return new LastReceivedItem(medDevComplete);
    }

    @JsonProperty("devHistory")
    public void setMedDevComplete(LastReceivedItem medDevComplete) {
        this.medDevComplete = medDevComplete.timestamp;
    }

    @JsonProperty("developmentalHistoryJson")
    public LastReceivedItem getMedDevInProgress() {
        return new LastReceivedItem(medDevInProgress);
    }

    @JsonProperty("developmentalHistoryJson")
    public void setMedDevInProgress(LastReceivedItem medDevInProgress) {
        this.medDevInProgress = medDevInProgress.timestamp;
    }
}
