/*
 * Phone number with its string id, bound from JSON with unknown properties ignored.
 */
package com.draledor.mobile_and.models.treatments;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Phone {

    public String id;
    public String number;

}
