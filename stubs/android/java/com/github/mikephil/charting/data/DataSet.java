/*
 * Stand-in for MPAndroidChart (v2.1.4 API), which is not served here: it holds the data it is
 * given and draws nothing fancy.
 */
package com.github.mikephil.charting.data;

import android.content.Context;

import java.util.List;

public abstract class DataSet<T extends Entry> {

    private final List<T> yVals;
    private final String label;
    private int[] colors = {0xFF8CEAFF};
    private boolean drawValues = true;

    public DataSet(List<T> yVals, String label) {
        this.yVals = yVals;
        this.label = label;
    }

    public List<T> getYVals() {
        return yVals;
    }

    public String getLabel() {
        return label;
    }

    public int getColor() {
        return colors[0];
    }

    public void setColor(int color) {
        colors = new int[]{color};
    }

    /**
     * The colours are colour resource ids, resolved with the context.
     */
    public void setColors(int[] colors, Context c) {
        int[] resolved = new int[colors.length];
        for (int i = 0; i < colors.length; i++) {
            resolved[i] = c.getResources().getColor(colors[i]);
        }
        this.colors = resolved;
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }
}
