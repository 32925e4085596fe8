/*
 * One legend entry read from JSON, giving label, icon, color and domain for an id.
 */
package com.draledor.mobile_and.models.charting;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties (ignoreUnknown=true)
public class ChartLegendItem
{
    public String id;
    public String label;
    public String icon;
    public int iconLocal;
    public String color;
    public String domain;
    public String uid;
}
