/*
 * Phone number row in the "treatmentPhone" table, linked to an appointment by a foreign key and
 * given a database-generated id.
 */
package com.draledor.mobile_and.models.treatments;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable( tableName = "treatmentPhone")
@JsonIgnoreProperties(ignoreUnknown = true)
public class TreatmentPhone implements Comparable<TreatmentPhone>
{
    @DatabaseField(foreign = true)
    public TreatmentAppointment appointment;

    @DatabaseField(generatedId = true)
    public int id;

    @DatabaseField
    public String number;

    @Override
    public int compareTo(TreatmentPhone treatmentPhone) {
        // Orders by descending id: comparing id 3 to id 5 gives 5 - 3 = 2, so 3 sorts after 5.
        return (treatmentPhone.id - this.id);
    }
}
