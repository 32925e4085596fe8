/*
 * Butter Knife binding for TrackingBehaviorsFragment. The constructor finds each view by id in the
 * inflated root, stores it in the fragment's fields and sends Next clicks to onClickNext. unbind
 * clears those fields and the click listener, and may run only once.
 */
package com.draledor.mobile_and.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draledor.jake.trial.aut2001.R;

public class TrackingBehaviorsFragment_ViewBinding implements Unbinder {
  private TrackingBehaviorsFragment fragment;
  /**
   * Kept so unbind can remove the click listener from the button after the fragment field is
   * cleared.
   */
  private View nextButtonView;

  public TrackingBehaviorsFragment_ViewBinding(final TrackingBehaviorsFragment fragment, View source) {
    this.fragment = fragment;

    // Each lookup fails at bind time if the id is missing or the view has another type, naming the
    // field in the message.
    fragment.questionSubHeader = Utils.findRequiredViewAsType(source, R.id.questionSubHeader, "field 'questionSubHeader'", TextView.class);
    fragment.suggestedBehaviorsList = Utils.findRequiredViewAsType(source, R.id.behaviorsHorizontalList, "field 'suggestedBehaviorsList'", RecyclerView.class);
    fragment.selectedBehaviorsList = Utils.findRequiredViewAsType(source, R.id.selectedBehaviors, "field 'selectedBehaviorsList'", ListView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.generic_fragment_next_button, "field 'nextButton' and method 'onClickNext'");
    fragment.nextButton = Utils.castView(view, R.id.generic_fragment_next_button, "field 'nextButton'", Button.class);
    nextButtonView = view;
    // The debouncing listener drops repeated taps that arrive in quick succession, so one burst of
    // taps opens one confirm dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        fragment.onClickNext();
      }
    });
  }

  @Override
  public void unbind() {
    TrackingBehaviorsFragment fragment = this.fragment;
    // A second call throws because the first call already set the stored fragment to null.
    if (fragment == null) throw new IllegalStateException("Bindings already cleared.");
    this.fragment = null;

    fragment.questionSubHeader = null;
    fragment.suggestedBehaviorsList = null;
    fragment.selectedBehaviorsList = null;
    fragment.nextButton = null;

    nextButtonView.setOnClickListener(null);
    nextButtonView = null;
  }
}
