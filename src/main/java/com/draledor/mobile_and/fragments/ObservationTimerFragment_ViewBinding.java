/*
 * Binds an ObservationTimerFragment to its layout. The constructor looks up the clock container,
 * hour container, start/stop icon and label, and the three tick text views by id, stores them in
 * the fragment, and sends clicks on the timer button to timerOnClick. unbind nulls those fields,
 * removes the click listener, and may run only once.
 */
package com.draledor.mobile_and.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draledor.jake.trial.aut2001.R;

public class ObservationTimerFragment_ViewBinding implements Unbinder {
  private ObservationTimerFragment target;

  /**
   * The button has no field in the fragment, so this is the only reference unbind has for removing
   * its listener.
   */
  private View timerButtonView;

  public ObservationTimerFragment_ViewBinding(final ObservationTimerFragment target, View source) {
    this.target = target;

    View view;
    target.observationTimerContainer = Utils.findRequiredViewAsType(source, R.id.observationTimerContainer, "field 'observationTimerContainer'", RelativeLayout.class);
    target.hourTickContainer = Utils.findRequiredViewAsType(source, R.id.hourTickContainer, "field 'hourTickContainer'", RelativeLayout.class);
    target.startStopIcon = Utils.findRequiredViewAsType(source, R.id.startStopImage, "field 'startStopIcon'", ImageView.class);
    target.startStopLabel = Utils.findRequiredViewAsType(source, R.id.startStopLabel, "field 'startStopLabel'", TextView.class);
    target.hourTick = Utils.findRequiredViewAsType(source, R.id.hourTick, "field 'hourTick'", TextView.class);
    target.minuteTick = Utils.findRequiredViewAsType(source, R.id.minuteTick, "field 'minuteTick'", TextView.class);
    target.secondTick = Utils.findRequiredViewAsType(source, R.id.secondTick, "field 'secondTick'", TextView.class);
    view = Utils.findRequiredView(source, R.id.timerButtonContainer, "method 'timerOnClick'");
    timerButtonView = view;
    // The debouncing listener drops a click that arrives too soon after another, so two clicks
    // arriving together do not each call timerOnClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.timerOnClick();
      }
    });
  }

  @Override
  public void unbind() {
    ObservationTimerFragment target = this.target;
    // A null target means the bindings were already cleared by an earlier call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.observationTimerContainer = null;
    target.hourTickContainer = null;
    target.startStopIcon = null;
    target.startStopLabel = null;
    target.hourTick = null;
    target.minuteTick = null;
    target.secondTick = null;

    timerButtonView.setOnClickListener(null);
    timerButtonView = null;
  }
}
