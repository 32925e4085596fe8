/*
 * Jackson-mapped audit entry pairing a person with a java.sql.Date timestamp; unknown JSON
 * properties are ignored.
 */
package com.draledor.mobile_and.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.sql.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AuditTrail {

    public Date timestamp;
    public AuditPerson person;
}
