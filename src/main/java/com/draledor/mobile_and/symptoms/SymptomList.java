package com.draledor.mobile_and.symptoms;

import com.draledor.mobile_and.models.symptoms.SymptomDefinition;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable wrapper class for a list of symptoms
 */
public class SymptomList implements Serializable{

    public static final String KEY = "a";
    /**
     * A list of symptoms
     */
    public ArrayList<SymptomDefinition> symptoms;

    /**
     * Keeps the caller's list as is; serializing needs every SymptomDefinition to be Serializable.
     */
    public SymptomList(ArrayList<SymptomDefinition> symptoms) {
        this.symptoms = symptoms;
    }
}
