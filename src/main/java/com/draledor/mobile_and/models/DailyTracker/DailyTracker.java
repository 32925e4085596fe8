/*
 * Holds one daily tracker question together with its answer, mapped both to the ORMLite table
 * "dailyTracker" and to JSON through Jackson. Unknown JSON properties are skipped, and fields
 * marked JsonIgnore are kept only in the database. Type information goes into an "@class" property
 * and falls back to this class when that property is absent. The answer is stored in its own table
 * and reached through the answers foreign field, whose JSON form goes through the annotated getter
 * and setter.
 */
package com.draledor.mobile_and.models.DailyTracker;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "dailyTracker")
@JsonTypeInfo(include = JsonTypeInfo.As.PROPERTY, use = JsonTypeInfo.Id.NAME, property = "@class", defaultImpl = DailyTracker.class)
@JsonTypeName("com.draledor.mobile_and.models.DailyTracker.DailyTracker")
public class DailyTracker{

    @DatabaseField
    public String questionId;

    @DatabaseField
    public String subDomain;

    @JsonIgnore
    @DatabaseField
    public String yPercentage;

    @DatabaseField
    public String medium;

    @DatabaseField
    public String clientThingId;

    /**
     * This field has no DatabaseField, so it is never stored in the table; a tracker built from a
     * database row gets "symptom" from this initializer.
     */
    public String type = "symptom";

    @DatabaseField
    public String questionText;

    @DatabaseField
    public String uid;

    @JsonIgnore
    @DatabaseField
    public int offline;

    @DatabaseField
    public String id;

    @DatabaseField
    public String anchorMin;

    @DatabaseField
    public Date timestamp;

    @DatabaseField
    public String group;

    @JsonIgnore
    @DatabaseField
    public String xPercentage;

    @DatabaseField
    public String question;

    @JsonIgnore
    @DatabaseField
    public String image_url;

    @JsonIgnore
    @DatabaseField
    public boolean isDefinition = false;

    @DatabaseField
    public String version;

    @DatabaseField
    public String anchorMax;

    @DatabaseField
    public boolean longForm;

    @DatabaseField
    public String scaleType;

    @DatabaseField
    public String daily;

    @DatabaseField
    public String domain;

    @JsonIgnore
    @DatabaseField
    public String eightPtScale;

    @DatabaseField
    public boolean shortForm;

    @DatabaseField
    public String anchorType;

    /**
     * The local key, generated by the database on insert and never sent in JSON.
     */
    @JsonIgnore
    @DatabaseField(generatedId = true)
    public int _id;

    /**
     * foreignAutoCreate inserts the answer row when its generated id is still unset.
     * foreignAutoRefresh loads the answer's columns whenever the tracker is queried.
     */
    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    public DailyTrackerAnswer answers;

    @JsonProperty("answers")
    public DailyTrackerAnswer getDailyTrackerAnswers() {
        return answers;
    }

    /**
     * A null answer is ignored, so it neither clears an existing answer nor touches eightPtScale.
     * A non-null answer also copies its eightPtScale into this tracker, so an answer holding "5"
     * leaves the tracker's eightPtScale as "5".
     */
    @JsonProperty("answers")
    public void setDailyTrackerAnswers(DailyTrackerAnswer answers) {
        if (answers != null) {
            this.answers = answers;
            eightPtScale = this.answers.eightPtScale;
        }
    }

}
