package com.draledor.mobile_and.results;

/**
 * Bus event with the outcome of a re-authentication.
 */
public class BooleanResult {

    public final boolean value;

    public BooleanResult(boolean value) {
        this.value = value;
    }
}
