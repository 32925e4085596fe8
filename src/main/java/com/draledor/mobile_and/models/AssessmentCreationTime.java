/*
 * Holds who created an assessment and when; ORMLite stores uid, timestamp and a generated id in
 * table AssessmentCreationTime, while person is mapped only by Jackson and id is hidden from JSON.
 */
package com.draledor.mobile_and.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "AssessmentCreationTime")
@JsonIgnoreProperties(ignoreUnknown = true)
public class AssessmentCreationTime {

    @DatabaseField
    public String uid;

    @JsonProperty("person")
    public AuditPerson person;

    @JsonIgnore
    @DatabaseField(generatedId = true)
    public int id;

    @DatabaseField
    public Date timestamp;

    /**
     * Starts id at -1 instead of Java's default 0.
     */
    public AssessmentCreationTime() {
        id = -1;
    }
}
