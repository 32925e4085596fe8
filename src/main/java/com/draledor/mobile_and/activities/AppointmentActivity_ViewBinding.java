/*
 * Wires an AppointmentActivity to its layout. The constructor looks up each required view in the
 * given source view, assigns seven TextView fields on the target, and attaches debounced click
 * listeners that forward taps to seven target methods. The views that carry listeners are kept in
 * fields so that unbind can detach those listeners later. unbind must come after construction and
 * may run only once: after it the target's view fields are null, and a second call throws.
 */
package com.draledor.mobile_and.activities;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draledor.jake.trial.aut2001.R;

public class AppointmentActivity_ViewBinding implements Unbinder {
  /**
   * Held only until unbind. Its null value marks the bindings as cleared and makes a repeated
   * unbind throw.
   */
  private AppointmentActivity target;

  /**
   * Each view field below keeps a view that got a click listener, so unbind can remove that
   * listener. The start time and date views are also assigned to target fields; the five button
   * views are not.
   */
  private View viewStartTime;

  private View viewDate;

  private View viewCancelButton;

  private View viewDoneButton;

  private View viewProviderButton;

  private View viewTreatmentTypeButton;

  private View viewEndTimeButton;

  /**
   * Fails fast: each findRequired call throws when the id is absent from source. The quoted text
   * names the field or method that needed the id, so a layout missing any of these ids stops
   * construction.
   */
  public AppointmentActivity_ViewBinding(final AppointmentActivity target, View source) {
    this.target = target;

    View view;
    target.dependentName = Utils.findRequiredViewAsType(source, R.id.add_appointment_dependent_name, "field 'dependentName'", TextView.class);
    target.titleLabel = Utils.findRequiredViewAsType(source, R.id.appointment_title_label, "field 'titleLabel'", TextView.class);
    target.providerSelectedTextView = Utils.findRequiredViewAsType(source, R.id.treatment_select_provider_textView, "field 'providerSelectedTextView'", TextView.class);
    target.treatmentSelectedTextView = Utils.findRequiredViewAsType(source, R.id.treatment_select_type_TV, "field 'treatmentSelectedTextView'", TextView.class);
    // The start time view is both a bound field and a click target. It is looked up once as a
    // plain View, cast for the field, then kept for unbinding.
    view = Utils.findRequiredView(source, R.id.treatment_appointment_starttime, "field 'appointmentStartTime' and method 'appointmentStartTimePress'");
    target.appointmentStartTime = Utils.castView(view, R.id.treatment_appointment_starttime, "field 'appointmentStartTime'", TextView.class);
    viewStartTime = view;
    // The debouncing listener ignores further clicks until its re-enable step has run on the main
    // thread, so a fast double tap calls the target method once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.appointmentStartTimePress(v);
      }
    });
    // The end time text is display only. Taps reach the target through the separate end time
    // button bound at the end.
    target.appointmentEndTimeText = Utils.findRequiredViewAsType(source, R.id.treatment_appointment_endtime, "field 'appointmentEndTimeText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.treatment_appointment_date, "field 'appointmentDate' and method 'appointmentDatePress'");
    target.appointmentDate = Utils.castView(view, R.id.treatment_appointment_date, "field 'appointmentDate'", TextView.class);
    viewDate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.appointmentDatePress(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.treatment_add_appointment_cancel_button, "method 'addTreatmentCancelButtonClick'");
    viewCancelButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.addTreatmentCancelButtonClick(v);
      }
    });
    // The done button calls sendAppointmentBackend with no arguments, unlike the other handlers,
    // which receive the clicked view.
    view = Utils.findRequiredView(source, R.id.treatment_add_appointment_done_button, "method 'sendAppointmentBackend'");
    viewDoneButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.sendAppointmentBackend();
      }
    });
    view = Utils.findRequiredView(source, R.id.treatment_select_treatment_provider_button, "method 'providerButtonOnClick'");
    viewProviderButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.providerButtonOnClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.treatment_select_treatment_type_button, "method 'treatmentTypeButtonClick'");
    viewTreatmentTypeButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.treatmentTypeButtonClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.treatment_appointment_endtime_button, "method 'appointmentEndTimeButtonPress'");
    viewEndTimeButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.appointmentEndTimeButtonPress(v);
      }
    });
  }

  @Override
  public void unbind() {
    // The target is read into a local before the field is cleared, so its views can still be
    // released. Clearing the field first makes any later unbind throw.
    AppointmentActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dependentName = null;
    target.titleLabel = null;
    target.providerSelectedTextView = null;
    target.treatmentSelectedTextView = null;
    target.appointmentStartTime = null;
    target.appointmentEndTimeText = null;
    target.appointmentDate = null;

    // Listeners are removed before the view references are dropped, so the views stop holding
    // anonymous listeners that capture the target.
    viewStartTime.setOnClickListener(null);
    viewStartTime = null;
    viewDate.setOnClickListener(null);
    viewDate = null;
    viewCancelButton.setOnClickListener(null);
    viewCancelButton = null;
    viewDoneButton.setOnClickListener(null);
    viewDoneButton = null;
    viewProviderButton.setOnClickListener(null);
    viewProviderButton = null;
    viewTreatmentTypeButton.setOnClickListener(null);
    viewTreatmentTypeButton = null;
    viewEndTimeButton.setOnClickListener(null);
    viewEndTimeButton = null;
  }
}
