/*
 * Maps a dependent between JSON and the local table: the JSON keys go through the annotated
 * getters and setters, unknown keys are ignored, and caregiver is stored but never sent.
 * eventsToLog and symptomsToLog are not table columns, so they are not kept in the table. Sorting
 * is by display name ignoring case, then by uid.
 */
package com.draledor.mobile_and.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A person the signed-in caregiver looks after (one of the caregiver's related accounts). Stored
 * in the "dependents" table, keyed by uid, and ordered by name.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "dependents")
public class Dependent implements Comparable<Dependent> {

    /**
     * uid is the table's id column, so there is one row per uid.
     */
    @DatabaseField(id = true)
    private String uid;

    @DatabaseField
    private String firstName;

    @DatabaseField
    private String lastName;

    @DatabaseField
    private String relationship;

    @DatabaseField
    private String birthDate;

    @DatabaseField
    private String studyStartDate;

    /**
     * Stored as a foreign reference, which ORMLite keeps as the caregiver's id column.
     */
    @DatabaseField(foreign = true)
    @JsonIgnore
    public MentisUser caregiver;

    /**
     * Has no DatabaseField, so the count is not saved with the row.
     */
    public int eventsToLog;

    public int symptomsToLog;

    @JsonProperty("uid")
    public String getUid() {
        return uid;
    }

    @JsonProperty("uid")
    public void setUid(String uid) {
        this.uid = uid;
    }

    @JsonProperty("firstName")
    public String getFirstName() {
        return firstName;
    }

    @JsonProperty("firstName")
    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    @JsonProperty("lastName")
    public String getLastName() {
        return lastName;
    }

    @JsonProperty("lastName")
    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    @JsonIgnore
    public String getName() {
        // With no last name only the first name is used; with firstName "x" and lastName "y" the
        // result is "x y".
        return lastName == null ? firstName : firstName + " " + lastName;
    }

    @JsonProperty("relationship")
    public String getRelationship() {
        return relationship;
    }

    @JsonProperty("relationship")
    public void setRelationship(String relationship) {
        this.relationship = relationship;
    }

    @JsonProperty("birthDate")
    public String getBirthDate() {
        return birthDate;
    }

    @JsonProperty("birthDate")
    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    @JsonProperty("studyStartDate")
    public String getStudyStartDate() {
        return studyStartDate;
    }

    @JsonProperty("studyStartDate")
    public void setStudyStartDate(String studyStartDate) {
        this.studyStartDate = studyStartDate;
    }

    @Override
    public int compareTo(Dependent other) {
        // String.valueOf turns a null name or uid into the text "null", so nulls compare instead
        // of throwing; the uid tie-break means only two dependents with the same name and uid
        // compare as 0.
        int byName = String.valueOf(getName()).compareToIgnoreCase(String.valueOf(other.getName()));
        return byName != 0 ? byName : String.valueOf(uid).compareTo(String.valueOf(other.uid));
    }
}
