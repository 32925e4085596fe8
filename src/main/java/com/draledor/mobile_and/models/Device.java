package com.draledor.mobile_and.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A device registered to a user (GET /user/{uid}/devices). The app reads no field of it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Device {
}
