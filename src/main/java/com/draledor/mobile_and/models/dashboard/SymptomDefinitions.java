package com.draledor.mobile_and.models.dashboard;

import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.draledor.mobile_and.models.symptoms.SymptomDefinition;

import java.util.ArrayList;

/**
 * Symptom Definitions is a collection of multiple symptom types.
 *
 * This is a JSON class, using Jackson to map JSON
 * for multiple objects (symptom types) to a list
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SymptomDefinitions
{
    /**
     * Collection of symptom definitions
     */
    private ArrayList<SymptomDefinition> symptomDefinitions = new ArrayList<SymptomDefinition>();

    /**
     * List of the types of symptoms
     * @return collection of symptom types
     */
    public ArrayList<SymptomDefinition> getSymptomDefinitions ()
    {
        // Returns the live list, not a copy; changes by callers affect this object.
        return symptomDefinitions;
    }

    /**
     * Standard setter for symptom definition collection
     */
    public void setSymptomDefinitions (ArrayList<SymptomDefinition> symptomDefinitions)
    {
        // Replaces the list; later dynamic properties append to the one given here.
        this.symptomDefinitions = symptomDefinitions;
    }

    /**
     * Method used by Jackson to add each JSON property, whatever its name,
     * to the collection of symptom definitions.
     */
    @JsonAnySetter
    public void setDynamicProperty(String type, SymptomDefinition symptomDefinition)
    {
        // The JSON key is dropped; each property is appended in arrival order, never replacing an
        // earlier one.
        symptomDefinitions.add(symptomDefinition);
    }
}
