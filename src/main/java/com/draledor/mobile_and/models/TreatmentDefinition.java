/*
 * Holds a treatment service name and its color string, cached in the table "treatmentDefintion".
 * uid and the generated _id are excluded from JSON.
 */
package com.draledor.mobile_and.models;

import android.graphics.Color;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "treatmentDefintion")
public class TreatmentDefinition {

    @DatabaseField
    private String serviceName;

    @DatabaseField
    private String color;

    @JsonIgnore
    @DatabaseField
    public String uid;


    @JsonIgnore
    @DatabaseField(generatedId = true)
    public int _id;

    public String getServiceName(){
        return serviceName;
    }

    public String getColorString(){
        return color;
    }

    /**
     * Color.parseColor accepts forms such as "#RRGGBB", "#AARRGGBB" or known color names, and
     * throws IllegalArgumentException for any other string.
     */
    public int getColor() {
        return Color.parseColor(color);
    }

    /**
     * Returns the service name, so a view that displays objects through toString shows that name.
     */
    @Override
    public String toString() {
        return serviceName;
    }
}
