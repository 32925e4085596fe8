/*
 * Butter Knife binding for TreatmentScheduleFragment. The constructor finds the four views by id
 * in the inflated root and stores them in the fragment's fields. unbind sets them back to null and
 * may run only once.
 */
package com.draledor.mobile_and.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draledor.jake.trial.aut2001.R;

public class TreatmentScheduleFragment_ViewBinding implements Unbinder {
  private TreatmentScheduleFragment fragment;

  public TreatmentScheduleFragment_ViewBinding(TreatmentScheduleFragment fragment, View source) {
    this.fragment = fragment;

    // Each lookup fails at bind time if the id is missing or has another view type. The fragment's
    // listeners are set in onCreateView after binding, not here.
    fragment.refreshLayout = Utils.findRequiredViewAsType(source, R.id.appointments_pull_to_refresh, "field 'refreshLayout'", SwipeRefreshLayout.class);
    fragment.expandableListView = Utils.findRequiredViewAsType(source, R.id.treatment_expandable_listview, "field 'expandableListView'", ExpandableListView.class);
    fragment.addAppointment = Utils.findRequiredViewAsType(source, R.id.treatment_add_appointment_button, "field 'addAppointment'", ImageView.class);
    fragment.dateView = Utils.findRequiredViewAsType(source, R.id.treatment_main_current_date, "field 'dateView'", TextView.class);
  }

  @Override
  public void unbind() {
    TreatmentScheduleFragment fragment = this.fragment;
    // A second unbind throws because the stored fragment is already null.
    if (fragment == null) throw new IllegalStateException("Bindings already cleared.");
    this.fragment = null;

    fragment.refreshLayout = null;
    fragment.expandableListView = null;
    fragment.addAppointment = null;
    fragment.dateView = null;
  }
}
