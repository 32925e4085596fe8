/*
 * Fills the row-view fields of a TreatmentExpandListAdapter from a row view and nulls them on
 * unbind. Each view is looked up by id in the source and checked for its type. A later bind into
 * the same adapter overwrites these fields with the new row's views.
 */
package com.draledor.mobile_and.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draledor.jake.trial.aut2001.R;

public class TreatmentExpandListAdapter_ViewBinding implements Unbinder {
    private TreatmentExpandListAdapter target;

    public TreatmentExpandListAdapter_ViewBinding(TreatmentExpandListAdapter target, View source) {
        this.target = target;

        // If an id is missing, Utils throws with the quoted field name in its message.
        target.therapyName = Utils.findRequiredViewAsType(source, R.id.treatment_therapy_name_textview, "field 'therapyName'", TextView.class);
        target.provider = Utils.findRequiredViewAsType(source, R.id.treatment_provider_name_textview, "field 'provider'", TextView.class);
        target.time = Utils.findRequiredViewAsType(source, R.id.treatment_appointment_time_textview, "field 'time'", TextView.class);
        target.unsyncedIcon = Utils.findRequiredViewAsType(source, R.id.unsynced_icon, "field 'unsyncedIcon'", ImageView.class);
        target.attendanceButtons = Utils.findRequiredViewAsType(source, R.id.treatment_button_attendance_unselected, "field 'attendanceButtons'", ImageView.class);
    }

    @Override
    public void unbind() {
        TreatmentExpandListAdapter target = this.target;
        // Unbind runs once per binding object; a second call throws because the target was already
        // cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.therapyName = null;
        target.provider = null;
        target.time = null;
        target.unsyncedIcon = null;
        target.attendanceButtons = null;
    }
}
