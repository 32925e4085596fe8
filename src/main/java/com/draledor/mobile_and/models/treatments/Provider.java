/*
 * Provider record shared by JSON binding, ORMLite storage in the providers table and parceling,
 * with a last-name sort order and a providerId natural order. Jackson fills providerId from the
 * JSON id and personType from person-type. The id field is the local generated key, and offline is
 * kept out of JSON. The name is a foreign ProviderName row that ORMLite creates and refreshes
 * automatically, while contact and type have no database column.
 */
package com.draledor.mobile_and.models.treatments;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Comparator;

/**
 * Model for Provider
 *
 */
@DatabaseTable(tableName = "providers")
@JsonIgnoreProperties(ignoreUnknown = true)
public class Provider implements Comparable<Provider>{

    @DatabaseField(generatedId = true)
    public int id;

    @DatabaseField
    public String source;

    @DatabaseField
    public String clientThingId;

    /**
     * Not stored in the database; the default matches the JSON key that ProviderParent reads its
     * provider list from.
     */
    public String type = "emergencyOrProviderContact";

    @DatabaseField
    public String version;

    @DatabaseField
    public String uid;

    @JsonIgnore
    @DatabaseField
    public int offline;

    @DatabaseField
    public String phone;

    @JsonProperty("id")
    @DatabaseField
    public String providerId;

    public ProviderContact contact;

    @DatabaseField
    public String organization;

    /**
     * maxForeignAutoRefreshLevel caps the refresh chain, since ProviderName points back to its
     * Provider.
     */
    @DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 3)
    public ProviderName name;
    
    @DatabaseField
    @JsonProperty("person-type")
    public String personType;

    @DatabaseField
    public String email;

    /**
     * Orders by last name, then first (a missing first name before any other), then title.
     * Providers without a name or last name come after the others and equal to each other.
     */
    public static Comparator<Provider> ProviderLastNameComparator = new Comparator<Provider>() {

        @Override
        public int compare(Provider source, Provider target) {

            if(source.name != null && target.name != null){
                if(source.name.last != null && target.name.last != null) {
                    int compRet = source.name.last.compareTo(target.name.last);
                    if (compRet == 0) {
                        // Worked example: with equal last names, a null source first name and a
                        // set target first name give Boolean.compare(false, true) = -1, so the
                        // source sorts first.
                        compRet = source.name.first == null || target.name.first == null
                                ? Boolean.compare(source.name.first != null, target.name.first != null)
                                : source.name.first.compareTo(target.name.first);
                        if(compRet == 0){
                            // Null titles are replaced by an empty string on the compared objects
                            // themselves, so sorting changes those names.
                            if(source.name.title == null){
                                source.name.title = "";
                            }
                            if(target.name.title == null){
                                target.name.title = "";
                            }
                            compRet = source.name.title.compareTo(target.name.title);
                        }
                    }
                    return compRet;
                }else{
                    // Reached only when one or both last names are null: a null source against a
                    // set target gives compare(true, false) = 1, and two nulls give 0.
                    return Boolean.compare(source.name.last == null, target.name.last == null);
                }
            }else {
                return Boolean.compare(source.name == null || source.name.last == null,
                        target.name == null || target.name.last == null);
            }
        }
    };

    @Override
    public String toString() {
        return name != null ? name.full : providerId;
    }

    @Override
    public int compareTo(Provider another) {
        // Both providerId values must be non-null: a null receiver fails the call, and
        // String.compareTo throws on a null argument.
        return this.providerId.compareTo(another.providerId);
    }
}
