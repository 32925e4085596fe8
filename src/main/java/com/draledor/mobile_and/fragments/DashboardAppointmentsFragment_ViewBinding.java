/*
 * Binds the appointments fragment to its layout. The constructor looks up four required views by
 * id, casting each to its field's type, and wires the appointment button to buttonOnClick through
 * a debouncing listener. The button has no field on the fragment and is kept here only so unbind
 * can detach its listener. unbind works once, nulling the four fragment fields and removing that
 * listener.
 */
package com.draledor.mobile_and.fragments;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draledor.jake.trial.aut2001.R;

public class DashboardAppointmentsFragment_ViewBinding implements Unbinder {
  private DashboardAppointmentsFragment target;

  private View appointmentButton;

  public DashboardAppointmentsFragment_ViewBinding(final DashboardAppointmentsFragment target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is absent or the view is not of the given class,
    // naming the field from the description.
    target.upcomingAppointmentText = Utils.findRequiredViewAsType(source, R.id.dashboardAppointmentText, "field 'upcomingAppointmentText'", LinearLayout.class);
    target.appointmentNumber = Utils.findRequiredViewAsType(source, R.id.dashboardAppointmentNumber, "field 'appointmentNumber'", TextView.class);
    target.itemText = Utils.findRequiredViewAsType(source, R.id.dashboardButtonAppointmentText, "field 'itemText'", TextView.class);
    target.expandableListView = Utils.findRequiredViewAsType(source, R.id.dashboardListAppointment, "field 'expandableListView'", ExpandableListView.class);
    view = Utils.findRequiredView(source, R.id.dashboardAppointmentButton, "method 'buttonOnClick'");
    appointmentButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.buttonOnClick();
      }
    });
  }

  @Override
  public void unbind() {
    DashboardAppointmentsFragment target = this.target;
    // Calling unbind twice throws, since the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.upcomingAppointmentText = null;
    target.appointmentNumber = null;
    target.itemText = null;
    target.expandableListView = null;

    appointmentButton.setOnClickListener(null);
    appointmentButton = null;
  }
}
