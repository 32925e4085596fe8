/*
 * Stand-in for MPAndroidChart (v2.1.4 API), which is not served here: it holds the data it is
 * given and draws nothing fancy.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class CombinedData {

    private final List<String> xVals;
    private LineData lineData;
    private BarData barData;

    public CombinedData(List<String> xVals) {
        this.xVals = xVals;
    }

    public List<String> getXVals() {
        return xVals;
    }

    public void setData(LineData data) {
        lineData = data;
    }

    public void setData(BarData data) {
        barData = data;
    }

    public LineData getLineData() {
        return lineData;
    }
}
