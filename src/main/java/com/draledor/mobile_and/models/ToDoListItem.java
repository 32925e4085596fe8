package com.draledor.mobile_and.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "todolist")
public class ToDoListItem {

    public static final String STUDY_MEDICATION = "studyMeds";
    public static final String COMPLETE_ABIS = "abi-s";

    @DatabaseField
    public String uid;

    @DatabaseField
    public String scaleType;

    @DatabaseField
    public String subtitle;

    /**
     * JSON uses the hyphenated key "due-now", which cannot be a Java field name.
     */
    @JsonProperty("due-now")
    @DatabaseField
    public boolean due_now;

    @JsonIgnore
    @DatabaseField(generatedId = true)
    public int _id;

    @DatabaseField
    public String id;

    @DatabaseField
    public boolean completed;

    @DatabaseField
    public String title;

    /**
     * foreignAutoCreate inserts the platforms row if it has no id yet, and foreignAutoRefresh
     * loads it when the item is queried.
     */
    @JsonProperty("platforms")
    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    public DevicePlatforms platforms;

    /**
     * This field is not a database column, so it is lost on a database round trip but kept in JSON
     * and in parcels.
     */
    public String imageLocation;

}
