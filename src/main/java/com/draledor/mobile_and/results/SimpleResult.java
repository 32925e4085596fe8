package com.draledor.mobile_and.results;

/**
 * Bus event with a name and a value.
 */
public class SimpleResult {

    public final String name;
    public final String value;

    public SimpleResult(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
