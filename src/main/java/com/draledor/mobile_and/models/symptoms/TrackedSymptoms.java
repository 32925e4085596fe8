/*
 * One row of the trackedSymptoms table, holding a list of symptom strings for a uid.
 */
package com.draledor.mobile_and.models.symptoms;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "trackedSymptoms")
public class TrackedSymptoms {
    /**
     * OrmLite assigns this value when the row is created.
     */
    @DatabaseField(generatedId = true)
    public int id;
    @DatabaseField
    public String uid;
    @DatabaseField
    public boolean offline;
    /**
     * The array is stored as one serialized value, so the database cannot query its entries one by
     * one.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    public String[] symptoms;
}
