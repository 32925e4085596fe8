/*
 * Holds one answer to a daily tracker question, stored in the table "daily_tracker_answer" and
 * read from JSON, where the eight-point value arrives under the key "8PointScale". The local id is
 * generated by the database and left out of JSON.
 */
package com.draledor.mobile_and.models.DailyTracker;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "daily_tracker_answer")
public class DailyTrackerAnswer {

    @JsonProperty("xPercentage")
    @DatabaseField
    public String xPercentage;

    @JsonProperty("yPercentage")
    @DatabaseField
    public String yPercentage;

    @JsonProperty("8PointScale")
    @DatabaseField
    public String eightPtScale;

    @JsonIgnore
    @DatabaseField(generatedId = true)
    public int id;

    /**
     * Sets only the eight-point value and leaves both percentages null.
     */
    public DailyTrackerAnswer(String customScale) {
        eightPtScale = customScale;
    }

    public DailyTrackerAnswer() {}

    /**
     * Sets only the two percentages and leaves eightPtScale null.
     */
    public DailyTrackerAnswer(String x, String y) {
        xPercentage = x;
        yPercentage = y;
    }

}
