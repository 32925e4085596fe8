package com.draledor.mobile_and.results;

import java.util.ArrayList;

/**
 * Bus event with the assessments that were saved, their type and the uid they belong to.
 */
public class AssessmentResult<T> {

    public final ArrayList<T> assessments;
    public final String name;
    public final String value;

    public AssessmentResult(ArrayList<T> assessments, String name, String value) {
        this.assessments = assessments;
        this.name = name;
        this.value = value;
    }
}
