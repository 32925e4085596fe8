/*
 * Outer JSON envelope whose "last-received" key carries the LastReceived object; other keys are
 * ignored.
 */
package com.draledor.mobile_and.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LastReceivedParent {

    @JsonProperty("last-received")
    public LastReceived lastReceived;
}
