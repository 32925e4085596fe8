/*
 * Holds the name of the person in a chart audit record.
 */
package com.draledor.mobile_and.models.charting;

public class ChartPerson
{
    public String name;
}
