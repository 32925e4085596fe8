/*
 * Persisted and JSON-mapped input field of an EventDefinition, holding a prompt text, a required
 * flag and a list of option strings; unknown JSON properties are skipped.
 */
package com.draledor.mobile_and.models.events;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "eventInput")
public class EventInput {

    @DatabaseField(generatedId = true)
    public int id;

    @DatabaseField(foreign = true)
    public EventDefinition eventDefinition;

    @DatabaseField
    public String text;

    @DatabaseField
    public boolean required;

    /**
     * Stored as one serialized blob column, so single options cannot be matched or filtered in
     * SQL.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    public String[] options;
}
