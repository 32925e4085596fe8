/*
 * Ties six buttons on the help layout to the matching HelpPageFragment methods, and keeps each
 * button so unbind can detach its listener. Every button id is required; Utils.findRequiredView
 * throws if the layout lacks one. The listeners are DebouncingOnClickListener instances, so rapid
 * repeated taps do not start the same action twice.
 */
package com.draledor.mobile_and.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draledor.jake.trial.aut2001.R;

public class HelpPageFragment_ViewBinding implements Unbinder {
  private HelpPageFragment target;

  private View helpCallButton;
  private View tutorialButton;
  private View moodReportTutorialButton;
  private View jakeGuideButton;
  private View videoButton;
  private View dailyTrackerTutorialButton;

  /**
   * target is final so the anonymous listeners can call straight into the fragment.
   */
  public HelpPageFragment_ViewBinding(final HelpPageFragment target, View source) {
    this.target = target;

    // One local is reused for each lookup, and each view is also saved in its own field for
    // unbind.
    View view;
    view = Utils.findRequiredView(source, R.id.help_call_button, "method 'callHelpline'");
    helpCallButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.callHelpline();
      }
    });
    view = Utils.findRequiredView(source, R.id.help_page_tutorial_button, "method 'startTutorial'");
    tutorialButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.startTutorial();
      }
    });
    view = Utils.findRequiredView(source, R.id.mood_report_tutorial_button, "method 'startMoodReportTutorial'");
    moodReportTutorialButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.startMoodReportTutorial();
      }
    });
    view = Utils.findRequiredView(source, R.id.jake_guide_button, "method 'viewJakeGuide'");
    jakeGuideButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.viewJakeGuide();
      }
    });
    view = Utils.findRequiredView(source, R.id.video_button, "method 'viewVideo'");
    videoButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.viewVideo();
      }
    });
    view = Utils.findRequiredView(source, R.id.daily_tracker_tutorial_button, "method 'startDailyTrackerTutorial'");
    dailyTrackerTutorialButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.startDailyTrackerTutorial();
      }
    });
  }

  @Override
  public void unbind() {
    // Only the first unbind goes through; any later call throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // Each listener is removed before its reference is dropped, so the buttons stop calling into
    // the fragment.
    helpCallButton.setOnClickListener(null);
    helpCallButton = null;
    tutorialButton.setOnClickListener(null);
    tutorialButton = null;
    moodReportTutorialButton.setOnClickListener(null);
    moodReportTutorialButton = null;
    jakeGuideButton.setOnClickListener(null);
    jakeGuideButton = null;
    videoButton.setOnClickListener(null);
    videoButton = null;
    dailyTrackerTutorialButton.setOnClickListener(null);
    dailyTrackerTutorialButton = null;
  }
}
