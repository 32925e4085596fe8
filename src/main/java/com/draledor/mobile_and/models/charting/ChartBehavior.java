/*
 * Chart data point carrying an integer value, an icon and an event type id.
 */
package com.draledor.mobile_and.models.charting;

public class ChartBehavior extends ChartDataPoint
{
    public int value;
    public String icon;
    public String eventTypeID;
}
