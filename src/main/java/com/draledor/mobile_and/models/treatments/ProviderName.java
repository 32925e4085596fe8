/*
 * Person name parts for a provider, stored in the providerName table with a generated id and a
 * foreign link back to its Provider; full holds the complete name that Provider.toString returns.
 */
package com.draledor.mobile_and.models.treatments;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "providerName")
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProviderName {

    @DatabaseField(generatedId = true)
    public int id;

    /**
     * Foreign column holding the owning Provider's key; the parcel wrappers resolve this
     * back-reference through identities.
     */
    @DatabaseField(foreign = true)
    public Provider provider;

    @DatabaseField
    public String title;

    @DatabaseField
    public String first;

    @DatabaseField
    public String middle;

    @DatabaseField
    public String last;

    @DatabaseField
    public String suffix;

    @DatabaseField
    public String full;

}
