/*
 * Shared base for chart points: id and name come from JSON, while Jackson ignores uid.
 */
package com.draledor.mobile_and.models.charting;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties (ignoreUnknown=true)
public abstract class ChartDataPoint
{
    @JsonIgnore
    public String uid;

    public String id;
    public String name;
}
