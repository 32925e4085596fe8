/*
 * Connects a BehaviorListHeaderView to an inflated header layout. The constructor looks up three
 * required child views by id and stores them in the target's fields. It also makes the header's
 * relative layout call onHeaderBackButtonClick through ButterKnife's debounced click listener.
 * unbind reverses this by clearing those fields and the listener, and it may run only once.
 */
package com.draledor.mobile_and.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draledor.jake.trial.aut2001.R;

public class JourneyChartFragment$BehaviorListHeaderView_ViewBinding implements Unbinder {
  /**
   * Holds the target until unbind nulls it, which is how a second unbind is detected and rejected.
   */
  private JourneyChartFragment.BehaviorListHeaderView target;

  /**
   * Kept so unbind can detach the click listener set on this view.
   */
  private View headerLayoutView;

  public JourneyChartFragment$BehaviorListHeaderView_ViewBinding(
      final JourneyChartFragment.BehaviorListHeaderView target, View source) {
    this.target = target;

    View view;
    target.headerBackButton = Utils.findRequiredViewAsType(source, R.id.behavior_header_back_button, "field 'headerBackButton'", ImageView.class);
    target.headerTitle = Utils.findRequiredViewAsType(source, R.id.behavior_header_title, "field 'headerTitle'", TextView.class);
    target.headerBehaviorType = Utils.findRequiredViewAsType(source, R.id.behavior_header_behavior_type, "field 'headerBehaviorType'", TextView.class);
    // The description names the handler method, so a missing layout id reports which binding
    // failed.
    view = Utils.findRequiredView(source, R.id.behavior_header_relative_layout, "method 'onHeaderBackButtonClick'");
    headerLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onHeaderBackButtonClick();
      }
    });
  }

  @Override
  public void unbind() {
    JourneyChartFragment.BehaviorListHeaderView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headerBackButton = null;
    target.headerTitle = null;
    target.headerBehaviorType = null;

    headerLayoutView.setOnClickListener(null);
    headerLayoutView = null;
  }
}
