/*
 * Wraps one Date as the JSON object {"timestamp": ...}; Jackson builds it with the no-argument
 * constructor.
 */
package com.draledor.mobile_and.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
class LastReceivedItem {

    public Date timestamp;

    public LastReceivedItem(Date lastReceived) {
        this.timestamp = lastReceived;
    }

    public LastReceivedItem() {
    }
}
