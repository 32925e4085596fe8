/*
 * Location row stored by ORMLite in table location with a generated id, uid, typeId and title;
 * Jackson maps all but id and ignores unknown properties.
 */
package com.draledor.mobile_and.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "location")
@JsonIgnoreProperties(ignoreUnknown = true)
public class EventLocation {

    @JsonIgnore
    @DatabaseField(generatedId = true)
    public int id;

    @DatabaseField
    public String uid;

    @DatabaseField
    public int typeId;

    @DatabaseField
    public String title;

    public EventLocation() {
    }
}
