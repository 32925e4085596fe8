/*
 * Event chart point with creation and update records, time, location, note and icon.
 */
package com.draledor.mobile_and.models.charting;

import java.util.Date;

public class ChartEvent extends ChartDataPoint
{
    public ChartAuditRecord created;
    public ChartAuditRecord updated;
    public Date timestamp;
    public ChartJournalLocation location;
    public String note;
    public String icon;
}
