/*
 * Stand-in for MPAndroidChart (v2.1.4 API), which is not served here: it holds the data it is
 * given and draws nothing fancy.
 */
package com.github.mikephil.charting.data;

import java.util.Collections;
import java.util.List;

public class BarData extends ChartData<BarDataSet> {

    public BarData(List<String> xVals, BarDataSet dataSet) {
        super(xVals, Collections.singletonList(dataSet));
    }
}
