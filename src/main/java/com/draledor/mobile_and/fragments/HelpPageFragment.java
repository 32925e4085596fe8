/*
 * Builds the help screen and reports a "Help" screen view to Google Analytics. Each button is tied
 * to one handler through @OnClick. The handlers dial the help line, open the general, mood-report
 * or daily-tracker tutorial, play a video, or open the guide PDF by URL, showing a dialog when no
 * app can open it. Only callHelpline and startTutorial send analytics events.
 */
package com.draledor.mobile_and.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.draledor.jake.trial.aut2001.R;
import com.draledor.mobile_and.MobileApplication;
import com.draledor.mobile_and.activities.TutorialActivity;
import com.draledor.mobile_and.activities.VideoActivity;
import com.draledor.mobile_and.util.ViewUtil;

public class HelpPageFragment extends EventBusFragment {

  private static final String TAG = HelpPageFragment.class.getSimpleName();

  // Reports the screen view and builds the help page
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The cast requires the app's Application class to be MobileApplication, which holds the
    // analytics tracker.
    MobileApplication application = (MobileApplication) getActivity().getApplication();
    Tracker mTracker = application.tracker;
    mTracker.setScreenName("Help");
    mTracker.send(new HitBuilders.AppViewBuilder().build());

    View view = inflater.inflate(R.layout.fragment_help, container, false);
    // Binding here attaches all the @OnClick handlers below to their buttons.
    ButterKnife.bind(this, view);
    ViewUtil.setTopMarginWithActionBar(getActivity(), view.findViewById(R.id.help_page_question_image), 0);
    return view;
  }


  @OnClick(R.id.help_call_button)
  public void callHelpline() {
    MobileApplication application = (MobileApplication) getActivity().getApplication();
    application.tracker.send(new HitBuilders.EventBuilder().setCategory("Help").setAction("Dialed help line").setLabel("").build());
    // ACTION_DIAL opens the dialer with the number filled in and leaves the call to the user, so
    // no call permission is needed.
    Intent intent = new Intent(Intent.ACTION_DIAL);
    intent.setData(Uri.parse("tel:" + getString(R.string.help_dialog_number)));
    startActivity(intent);
  }

  @OnClick(R.id.help_page_tutorial_button)
  public void startTutorial() {
    MobileApplication application = (MobileApplication) getActivity().getApplication();
    application.tracker.send(new HitBuilders.EventBuilder().setCategory("Help").setAction("Opened tutorial").setLabel("").build());
    Intent intent = new Intent(getActivity().getBaseContext(), TutorialActivity.class);
    startActivity(intent);
  }

  @OnClick(R.id.mood_report_tutorial_button)
  public void startMoodReportTutorial() {
    Intent intent = new Intent(getActivity(), TutorialActivity.class);
    // This extra is 2 for the mood report tutorial; startDailyTrackerTutorial passes 1 and
    // startTutorial passes none.
    intent.putExtra("TUTORIAL_TYPE", 2);
    getActivity().startActivity(intent);
  }

  @OnClick(R.id.jake_guide_button)
  public void viewJakeGuide() {
    // The guide URL is built by joining two string resources.
    String url = getString(R.string.bucket_url) + getString(R.string.url_jake_guide);
    Intent pdfIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
    // resolveActivity returns null when no installed app handles this view intent, which leads to
    // the dialog instead of a crash from startActivity.
    if (pdfIntent.resolveActivity(getActivity().getPackageManager()) != null) {
      startActivity(pdfIntent);
    } else {
      showNoPdfReaderDialog();
      Log.d(TAG, "No Intent available to handle action");
    }
  }

  public void showNoPdfReaderDialog() {
    AlertDialog.Builder baseDialog = new AlertDialog.Builder(getActivity());
    baseDialog.setTitle(getString(R.string.no_pdf_reader_popup_title));
    baseDialog.setMessage(getString(R.string.no_pdf_reader_popup_text))
            .setNeutralButton(R.string.no_pdf_reader_popup_close_button,
                    new android.content.DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog, int which) {
                        // The single close button cancels the dialog.
                        dialog.cancel();
                      }
                    });
    final AlertDialog dialog = baseDialog.create();
    dialog.show();
  }

  @OnClick(R.id.video_button)
  public void viewVideo() {
    Intent intent = new Intent(getActivity(), VideoActivity.class);
    getActivity().startActivity(intent);
  }

  @OnClick(R.id.daily_tracker_tutorial_button)
  public void startDailyTrackerTutorial() {
    Intent intent = new Intent(getActivity(), TutorialActivity.class);
    intent.putExtra("TUTORIAL_TYPE", 1);
    getActivity().startActivity(intent);
  }

}
