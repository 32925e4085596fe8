package com.draledor.mobile_and.results;

/**
 * Bus event that carries a single text.
 */
public class LabeledValue {

    public final String text;

    public LabeledValue(String text) {
        this.text = text;
    }
}
