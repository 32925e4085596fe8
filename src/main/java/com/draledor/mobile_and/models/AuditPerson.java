/*
 * Jackson-mapped person with a name and a string id; unknown JSON properties are ignored.
 */
package com.draledor.mobile_and.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AuditPerson {

    public String name;
    public String id;
}
