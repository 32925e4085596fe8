/*
 * Wraps the JSON object whose "symptom" key holds an array of definitions.
 */
package com.draledor.mobile_and.models.symptoms;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SymptomDefinitionsParent {
    public SymptomDefinition[] symptom;
}
