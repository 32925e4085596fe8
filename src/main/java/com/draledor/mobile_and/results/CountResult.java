package com.draledor.mobile_and.results;

/**
 * Bus event with a code, a name and a value (usually the uid).
 */
public class CountResult {

    public final int code;
    public final String name;
    public final String value;

    public CountResult(int code, String name, String value) {
        this.code = code;
        this.name = name;
        this.value = value;
    }
}
