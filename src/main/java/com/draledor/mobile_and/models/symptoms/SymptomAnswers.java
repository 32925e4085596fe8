/*
 * Holds the five answer strings of one symptom, read from and written to the nested "answers" JSON
 * object, with unknown keys skipped. Jackson and the parcel reader use the no-argument constructor
 * and then fill the fields.
 */
package com.draledor.mobile_and.models.symptoms;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SymptomAnswers {

    public SymptomAnswers(String frequency, String intensity, String quality, String context, String dailyAnswer) {
        this.frequency = frequency;
        this.intensity = intensity;
        this.quality = quality;
        this.context = context;
        this.dailyAnswer = dailyAnswer;
    }

    public SymptomAnswers() { }

    public String frequency;
    public String intensity;
    public String quality;
    public String context;
    public String dailyAnswer;
}
