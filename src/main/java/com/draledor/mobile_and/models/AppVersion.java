/*
 * Version record for the app, stored by ORMLite with uid as the primary key and read from JSON,
 * where "last-update" and "version" map to last_update and backendVersion; unknown JSON keys are
 * ignored.
 */
package com.draledor.mobile_and.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AppVersion {

    @DatabaseField(id = true)
    public String uid;

    @JsonProperty("last-update")
    @DatabaseField()
    public Date last_update;

    @DatabaseField()
    public boolean mandatory;

    @JsonProperty("version")
    @DatabaseField()
    public String backendVersion;

    @DatabaseField()
    public String url;

    @DatabaseField()
    public boolean skippedUpdate = false;
}
