/*
 * Stand-in for MPAndroidChart (v2.1.4 API), which is not served here: it holds the data it is
 * given and draws nothing fancy.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet extends DataSet<Entry> {

    /**
     * The hole colour and cubic flag go unused: the chart here draws solid dots and straight
     * lines, unlike the library.
     */
    private int circleColor = 0xFF8CEAFF;
    private int circleColorHole = 0xFFFFFFFF;
    private float circleSize = 8f;
    private float lineWidth = 1f;
    private boolean drawCubic;

    public LineDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }

    public int getCircleColor() {
        return circleColor;
    }

    public void setCircleColor(int color) {
        circleColor = color;
    }

    public int getCircleHoleColor() {
        return circleColorHole;
    }

    public void setCircleColorHole(int color) {
        circleColorHole = color;
    }

    public float getCircleSize() {
        return circleSize;
    }

    public void setCircleSize(float size) {
        circleSize = size;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public void setDrawCubic(boolean enabled) {
        drawCubic = enabled;
    }
}
