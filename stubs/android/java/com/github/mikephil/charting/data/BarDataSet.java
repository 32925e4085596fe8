/*
 * Stand-in for MPAndroidChart (v2.1.4 API), which is not served here: it holds the data it is
 * given and draws nothing fancy.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {

    private float barSpacePercent = 15f;
    private int barShadowColor = 0xFFD7D7D7;

    public BarDataSet(List<BarEntry> yVals, String label) {
        super(yVals, label);
    }

    public void setBarSpacePercent(float percent) {
        barSpacePercent = percent;
    }

    public void setBarShadowColor(int color) {
        barShadowColor = color;
    }
}
