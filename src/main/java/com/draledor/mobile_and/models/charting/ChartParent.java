/*
 * Top-level chart payload read by Jackson: the JSON key "legend" fills the legend items and "data"
 * fills the dated entries, and unknown keys are skipped. Both getters return a new list, empty
 * when the field is null, so edits to the result leave the stored collection alone. The setters
 * keep the exact list they are given, so a null set here also reads back as an empty list.
 */
package com.draledor.mobile_and.models.charting;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@JsonIgnoreProperties (ignoreUnknown=true)
public class ChartParent
{
    public String uid;
    @JsonProperty ("legend")
    public Collection<ChartLegendItem> chartLegendItems;
    @JsonProperty ("data")
    public Collection<ChartData> chartData;

    public List<ChartLegendItem> getChartLegendItems ()
    {
        return chartLegendItems == null ? new ArrayList<>() : new ArrayList<>(chartLegendItems);
    }

    public void setChartLegendItems (List<ChartLegendItem> chartLegendItems)
    {
        this.chartLegendItems = chartLegendItems;
    }

    public List<ChartData> getChartData ()
    {
        return chartData == null ? new ArrayList<>() : new ArrayList<>(chartData);
    }

    public void setChartData (List<ChartData> chartData)
    {
        this.chartData = chartData;
    }
}
