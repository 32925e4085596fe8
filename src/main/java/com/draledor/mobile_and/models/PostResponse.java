/*
 * JSON reply carrying an id and version; any other keys are ignored.
 */
package com.draledor.mobile_and.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PostResponse {
    public String id;
    public String version;
}
