/*
 * Jackson envelope for a JSON payload: the "appointment" array fills appointments,
 * "emergencyOrProviderContact" fills providers, and other keys are ignored.
 */
package com.draledor.mobile_and.models.treatments;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TreatmentAppointmentParent {
    @JsonProperty("appointment")
    public ArrayList<TreatmentAppointment> appointments;

    @JsonProperty("emergencyOrProviderContact")
    public ArrayList<Provider> providers;
}
