/*
 * Journal chart point with creation and update records, location, title, content and a timestamp.
 */
package com.draledor.mobile_and.models.charting;

import java.util.Date;

public class ChartJournal extends ChartDataPoint
{
    public ChartAuditRecord created;
    public ChartAuditRecord updated;
    public ChartJournalLocation location;
    public String title;
    public String content;
    public Date timestamp;
}
