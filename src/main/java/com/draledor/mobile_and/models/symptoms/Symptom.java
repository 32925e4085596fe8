/*
 * Holds one recorded symptom, both as JSON and as a row in the symptoms table. In JSON the answers
 * travel as one nested object. In the database the same five values sit in separate columns,
 * because answers itself has no DatabaseField. setSymptomAnswers copies the nested values into
 * those columns, and buildSymptom rebuilds the nested object from them. So after a row is loaded,
 * answers stays unset until buildSymptom runs.
 */
package com.draledor.mobile_and.models.symptoms;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.draledor.mobile_and.models.Assessment;

@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "symptoms")
public class Symptom extends Assessment {

    public Symptom() {}

    /**
     * Default kind marker, sent in JSON and parcels as it stands.
     */
    public String type = "symptom";

    public SymptomAnswers answers;

    @JsonIgnore
    @DatabaseField
    public String frequency;
    @JsonIgnore
    @DatabaseField
    public String intensity;
    @JsonIgnore
    @DatabaseField
    public String quality;
    @JsonIgnore
    @DatabaseField
    public String context;
    @JsonIgnore
    @DatabaseField
    public String dailyAnswer;


    /**
     * Unlike the fields around it, this one is sent in JSON as well as stored.
     */
    @DatabaseField
    public String questionId;

    @JsonIgnore
    @DatabaseField
    public String subDomain;
    @JsonIgnore
    @DatabaseField
    public String domain;
    @JsonIgnore
    @DatabaseField
    public String questionText;
    @JsonIgnore
    @DatabaseField
    public String group;

    @JsonProperty("answers")
    public SymptomAnswers getSymptomAnswers(){
        return answers;
    }

    @JsonProperty("answers")
    public void setSymptomAnswers(SymptomAnswers answers){
        this.answers = answers;
        this.frequency = answers.frequency;
        this.intensity = answers.intensity;
        this.quality = answers.quality;
        this.context = answers.context;
        this.dailyAnswer = answers.dailyAnswer;
    }

    public void buildSymptom(){
        // Builds a fresh object from the current column values each time, replacing any earlier
        // answers.
        this.answers = new SymptomAnswers(frequency, intensity, quality, context, dailyAnswer);
    }
}
