/*
 * ButterKnife binding for TutorialActivity. It finds the skip button, the continue layout and the
 * page indicator in source, assigns them to the activity's fields, and wires both clickable views
 * to skipPressListener. It keeps the two clickable views so that unbind() can remove their
 * listeners and drop every reference.
 */
package com.draledor.mobile_and.activities;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draledor.jake.trial.aut2001.R;
import com.viewpagerindicator.CirclePageIndicator;

public class TutorialActivity_ViewBinding implements Unbinder {
  private TutorialActivity target;

  /**
   * These are kept only so that unbind() can clear the click listeners.
   */
  private View skipButtonView;
  private View continueButtonView;

  public TutorialActivity_ViewBinding(TutorialActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.skip_button, "field 'skip' and method 'skipPressListener'");
    // castView checks the type and throws if the view with this id is not a Button.
    target.skip = Utils.castView(view, R.id.skip_button, "field 'skip'", Button.class);
    skipButtonView = view;
    // DebouncingOnClickListener filters out clicks that arrive in quick succession, so a double
    // tap does not call finish() twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.skipPressListener();
      }
    });
    view = Utils.findRequiredView(source, R.id.continue_button, "field 'continueBtn' and method 'skipPressListener'");
    target.continueBtn = Utils.castView(view, R.id.continue_button, "field 'continueBtn'", LinearLayout.class);
    continueButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.skipPressListener();
      }
    });
    target.pageIndicator = Utils.findRequiredViewAsType(source, R.id.circle_indicator, "field 'pageIndicator'", CirclePageIndicator.class);
  }

  @Override
  public void unbind() {
    TutorialActivity target = this.target;
    // Calling unbind() a second time throws, because target is set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.skip = null;
    target.continueBtn = null;
    target.pageIndicator = null;

    skipButtonView.setOnClickListener(null);
    skipButtonView = null;
    continueButtonView.setOnClickListener(null);
    continueButtonView = null;
  }
}
