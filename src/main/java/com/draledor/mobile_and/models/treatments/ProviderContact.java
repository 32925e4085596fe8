/*
 * Contact details, a Phone and an email, bound from JSON with unknown properties ignored and
 * marked as ORMLite fields.
 */
package com.draledor.mobile_and.models.treatments;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ProviderContact {

    @DatabaseField
    public Phone phone;

    @DatabaseField
    public String email;

}
