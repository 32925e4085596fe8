package com.draledor.mobile_and.results;

import com.draledor.mobile_and.models.Dependent;

/**
 * Bus event about a dependent; value is the dependent's uid.
 */
public class DependentResult {

    public final String name;
    public final String value;
    public final Dependent dependent;

    public DependentResult(String name, Dependent dependent) {
        this.name = name;
        this.dependent = dependent;
        this.value = dependent == null ? null : dependent.getUid();
    }
}
