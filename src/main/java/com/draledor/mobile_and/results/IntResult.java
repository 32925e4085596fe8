package com.draledor.mobile_and.results;

/**
 * Bus event with a status number (0 online, 1 failure, 2 saved offline), the type it concerns and
 * a value (usually the uid).
 */
public class IntResult {

    public final int number;
    public final String name;
    public final String value;

    public IntResult(int number, String name, String value) {
        this.number = number;
        this.name = name;
        this.value = value;
    }
}
