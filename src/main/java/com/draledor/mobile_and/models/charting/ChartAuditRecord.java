/*
 * Plain holder pairing a timestamp with the person who made a change.
 */
package com.draledor.mobile_and.models.charting;

import java.util.Date;

public class ChartAuditRecord
{
    public Date timestamp;
    public ChartPerson person;
}
