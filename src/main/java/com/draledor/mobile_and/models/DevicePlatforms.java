package com.draledor.mobile_and.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "device_platforms")
@JsonIgnoreProperties(ignoreUnknown = true)
public class DevicePlatforms {

    /**
     * A value for type. Of the fields, only desktop and mobile are read from JSON.
     */
    public static final String TYPE_TODO_LIST = "todo_list";

    @JsonIgnore
    @DatabaseField()
    public String uid;

    @JsonIgnore
    @DatabaseField(generatedId = true)
    public int id;

    @DatabaseField
    public boolean desktop;

    @DatabaseField
    public boolean mobile;

    /**
     * Stored as the item's foreign key column. The item is kept out of JSON.
     */
    @JsonIgnore
    @DatabaseField(foreign = true)
    public ToDoListItem item;

    @JsonIgnore
    @DatabaseField
    public String type;

    public DevicePlatforms() {
    }
}
