/*
 * JSON wrapper whose emergencyOrProviderContact array is bound to the providers list, ignoring any
 * other properties.
 */
package com.draledor.mobile_and.models.treatments;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ProviderParent {

    @JsonProperty("emergencyOrProviderContact")
    public ArrayList<Provider> providers;
}
