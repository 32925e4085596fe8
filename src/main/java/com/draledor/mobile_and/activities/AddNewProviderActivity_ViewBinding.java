/*
 * Wires AddNewProviderActivity's @BindView fields and @OnClick methods to views found under a
 * source view, and undoes that in unbind. The constructor looks up each required view by id and
 * stores it on the target. The Done and Back buttons get ButterKnife debouncing click listeners
 * that call onDonePress and onBackPress. Both button views are kept so unbind can detach their
 * listeners.
 */
package com.draledor.mobile_and.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draledor.jake.trial.aut2001.R;

public class AddNewProviderActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  private AddNewProviderActivity target;

  private View doneButtonView;

  private View backButtonView;

  public AddNewProviderActivity_ViewBinding(final AddNewProviderActivity target, View source) {
    this.target = target;

    View view;
    // The quoted description names the field or method that each lookup serves.
    target.firstNameET = Utils.findRequiredViewAsType(source, R.id.treatment_provider_firstname, "field 'firstNameET'", EditText.class);
    target.lastNameET = Utils.findRequiredViewAsType(source, R.id.treatment_provider_lastname, "field 'lastNameET'", EditText.class);
    target.orgNameET = Utils.findRequiredViewAsType(source, R.id.treatment_provider_organization, "field 'orgNameET'", EditText.class);
    target.phoneET = Utils.findRequiredViewAsType(source, R.id.treatment_provider_phone, "field 'phoneET'", EditText.class);
    target.emailET = Utils.findRequiredViewAsType(source, R.id.treatment_provider_email, "field 'emailET'", EditText.class);
    target.prefixSpinner = Utils.findRequiredViewAsType(source, R.id.treatment_prefix_spinner, "field 'prefixSpinner'", Spinner.class);
    view = Utils.findRequiredView(source, R.id.treatment_new_provider_done_button, "method 'onDonePress'");
    doneButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDonePress();
      }
    });
    view = Utils.findRequiredView(source, R.id.treatment_new_provider_back_button, "method 'onBackPress'");
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBackPress();
      }
    });
  }

  @Override
  public void unbind() {
    AddNewProviderActivity target = this.target;
    // Calling unbind twice throws instead of silently running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.firstNameET = null;
    target.lastNameET = null;
    target.orgNameET = null;
    target.phoneET = null;
    target.emailET = null;
    target.prefixSpinner = null;

    // Clearing the listeners stops these views from calling back into the activity after
    // unbinding.
    doneButtonView.setOnClickListener(null);
    doneButtonView = null;
    backButtonView.setOnClickListener(null);
    backButtonView = null;
  }
}
