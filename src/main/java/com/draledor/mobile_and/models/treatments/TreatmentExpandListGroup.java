/*
 * Pairs a name with a list of appointments. getItems creates an empty list on first use, so
 * callers can add to it without a null check, and setName returns this so calls can be chained.
 */
package com.draledor.mobile_and.models.treatments;

import java.util.ArrayList;

public class TreatmentExpandListGroup {
    private String name;
    private ArrayList<TreatmentAppointment> appointments;

    public String getName() {
        return name;
    }

    public TreatmentExpandListGroup setName(String name) {
        this.name = name;
        return this;
    }

    public ArrayList<TreatmentAppointment> getItems() {
        if (appointments != null)
            return appointments;
        appointments = new ArrayList<>();
        return appointments;
    }

    /**
     * Passing null here makes the next getItems call create a fresh empty list.
     */
    public void setItems(ArrayList<TreatmentAppointment> appointments) {
        this.appointments = appointments;
    }
}
