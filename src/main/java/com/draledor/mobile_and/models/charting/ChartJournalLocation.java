/*
 * Location attached to chart entries, given as a title and a type id.
 */
package com.draledor.mobile_and.models.charting;

public class ChartJournalLocation
{
    public String title;
    public String typeId;
}
