/*
 * Describes one trackable symptom, loaded from JSON and kept in the symptomDefinition table.
 * equals and hashCode both identify a definition by id, version and uid together. Ordering looks
 * only at whether a definition's domain is DAILY.
 */
package com.draledor.mobile_and.models.symptoms;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Objects;

@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "symptomDefinition")
public class SymptomDefinition implements Serializable, Comparable<SymptomDefinition>{

    @DatabaseField(columnName = "symptomId")
    public String id;

    @DatabaseField
    public int version;

    @DatabaseField
    public String text;

    /**
     * The JSON key is "long", which is a Java keyword, so the field takes a different name.
     */
    @JsonProperty("long")
    @DatabaseField
    public String longText;

    @DatabaseField
    public String medium;

    @DatabaseField
    public String tiny;

    @DatabaseField
    public String domain;

    @DatabaseField
    public String subDomain;

    @DatabaseField
    public String group;

    @DatabaseField
    public String uid;

    @DatabaseField
    public boolean trackable;

    @DatabaseField
    public boolean suggested;

    @DatabaseField
    public String daily;
    @DatabaseField
    public int verbal;
    @DatabaseField
    public String anchorType;
    @DatabaseField
    public String ageGroup;
    @DatabaseField
    public String frequency;
    @DatabaseField
    public boolean required;

    @Override
    public String toString() {
        return this.medium;
    }

    @Override
    public int compareTo(SymptomDefinition symptomDef) {
        // definitions in the DAILY domain sort before all others
        boolean thisDaily = this.domain.equals("DAILY");
        boolean defDaily = symptomDef.domain.equals("DAILY");

        if(thisDaily) {
            if(defDaily) {
                return 0;
            } else  {
                return -1;
            }
        } else if (defDaily) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public boolean equals(Object o) {
        if(o instanceof SymptomDefinition) {
            SymptomDefinition other = (SymptomDefinition)o;
            if(other.id.equals(this.id) && other.version == this.version && other.uid.equals(this.uid)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The same fields as equals, so equal definitions share a hash.
        return Objects.hash(id, version, uid);
    }
}
