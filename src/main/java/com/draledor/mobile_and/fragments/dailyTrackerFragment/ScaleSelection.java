/*
 * Holds one answer to a tracker question: either an eight-point value with the card anchor it was
 * picked at, or x/y ratios from the star map. The mode tells the two apart.
 */
package com.draledor.mobile_and.fragments.dailyTrackerFragment;

public class ScaleSelection {
    private int eightPtValue;
    /**
     * 0 until setMode is called, so star map answers keep mode 0. saveAnswers reads 0 as a grid
     * answer and any other value as an eight-point one.
     */
    private int mode;
    private double xPercentage, yPercentage;
    /**
     * The card position (its top) of an eight-point answer, restored with showCard.
     */
    private int anchor;

    public int getEightPtValue() {
        return eightPtValue;
    }

    public int getAnchor() {
        return anchor;
    }

    public void setAnchor(int value) {
        anchor = value;
    }

    public double getXPercentage() {
        return xPercentage;
    }

    public double getYPercentage() {
        return yPercentage;
    }

    public int getMode() {
        return mode;
    }

    public void setXPercentage(double percentage) {
        xPercentage = percentage;
    }

    public void setYPercentage(double percentage) {
        yPercentage = percentage;
    }

    public void setEightPtValue(int value) {
        eightPtValue = value;
    }

    public void setMode(int value) {
        mode = value;
    }
}
