/*
 * ORMLite row storing a byte array of chart data for a uid over a start and end date, plus a last
 * sync date; the id is generated on insert.
 */
package com.draledor.mobile_and.models.charting;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable (tableName="ChartingSourceModel")
public class ChartingSourceModel
{
    @DatabaseField(generatedId=true)
    public int id;

    @DatabaseField
    public String uid;

    @DatabaseField
    public Date startDate;

    @DatabaseField
    public Date endDate;

    @DatabaseField (dataType=DataType.BYTE_ARRAY)
    public byte[] data;

    @DatabaseField
    public Date lastSyncDate;
}
