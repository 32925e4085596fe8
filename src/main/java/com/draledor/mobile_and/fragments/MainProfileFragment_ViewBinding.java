/*
 * Binds a MainProfileFragment to its layout. The constructor looks up the picture, name, birthday,
 * logged-in user and dependent card views by id, stores them in the fragment, and routes clicks on
 * the picture to takePhoto. unbind nulls those fields and may run only once.
 */
package com.draledor.mobile_and.fragments;

import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draledor.jake.trial.aut2001.R;

public class MainProfileFragment_ViewBinding implements Unbinder {
  private MainProfileFragment target;

  /**
   * The clicked picture view is also kept here, so unbind can still reach it after the fragment's
   * field is nulled.
   */
  private View profileImageClickView;

  public MainProfileFragment_ViewBinding(final MainProfileFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.fragment_profile_relative_layout, "field 'profileImageView' and method 'takePhoto'");
    target.profileImageView = Utils.castView(view, R.id.fragment_profile_relative_layout, "field 'profileImageView'", ImageView.class);
    profileImageClickView = view;
    // The debouncing listener drops a click that comes too soon after another, so rapid taps do
    // not each start the picker.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.takePhoto(p0);
      }
    });
    target.profileNameTextView = Utils.findRequiredViewAsType(source, R.id.profile_name_text_view, "field 'profileNameTextView'", TextView.class);
    target.profileDateTextView = Utils.findRequiredViewAsType(source, R.id.profile_birthday_text_view, "field 'profileDateTextView'", TextView.class);
    target.currentlyLoggedInUserTextView = Utils.findRequiredViewAsType(source, R.id.profile_currently_logged_in_user, "field 'currentlyLoggedInUserTextView'", TextView.class);
    target.dependentCard = Utils.findRequiredViewAsType(source, R.id.profile_dependent_card, "field 'dependentCard'", CoordinatorLayout.class);
  }

  @Override
  public void unbind() {
    MainProfileFragment target = this.target;
    // Reaching this with a null target means unbind was already called.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.profileImageView = null;
    target.profileNameTextView = null;
    target.profileDateTextView = null;
    target.currentlyLoggedInUserTextView = null;
    target.dependentCard = null;

    // Clears the click listener that the constructor set.
    profileImageClickView.setOnClickListener(null);
    profileImageClickView = null;
  }
}
