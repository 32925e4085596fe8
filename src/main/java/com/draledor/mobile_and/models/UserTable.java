/*
 * Stores a login record in the table "user_data": the OAuth id, the service, the auth code and a
 * logged-in flag. oauth_id is unique, so the database rejects a second row with the same id. The
 * setters only assign fields; saving is left to the caller.
 */
package com.draledor.mobile_and.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@JsonIgnoreProperties(ignoreUnknown = true)
@DatabaseTable(tableName = "user_data")
public class UserTable {

    @DatabaseField(generatedId = true, unique = true)
    public int _id;

    @DatabaseField(unique = true)
    public String oauth_id;

    @DatabaseField
    public boolean logged_in;

    @DatabaseField
    public String service;

    @DatabaseField
    public String auth_code;

    public void setOauthId(String id) {
        oauth_id = id;
    }

    public void setService(String service) {
        this.service = service;
    }

    public void setAuthCode(String code) {
        auth_code = code;
    }

    public void setLoggedIn(boolean logged_in) {
        this.logged_in = logged_in;
    }
}
