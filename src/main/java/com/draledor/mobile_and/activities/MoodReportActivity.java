/*
 * The mood mark on StarMapImageView and the list chosen in ActivitySelectionActivity collect in
 * this screen's fields until done is pressed. postMoodReport turns them, with the session's user
 * and dependent, into one Event and hands it to AssessmentManager.postMoodReports. The screen then
 * closes without waiting for the post to finish. The chosen activities go to the chooser and come
 * back in the "selected_activities" extra.
 */
package com.draledor.mobile_and.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.draledor.jake.trial.aut2001.R;
import com.draledor.mobile_and.layouts.StarMapImageView;
import com.draledor.mobile_and.models.events.Event;
import com.draledor.mobile_and.services.AssessmentManager;
import com.draledor.mobile_and.services.SessionManager;
import com.draledor.mobile_and.util.ImageLoader;
import com.draledor.mobile_and.util.Toasts;
import com.draledor.mobile_and.util.ViewUtil;

import java.util.ArrayList;
import java.util.Date;

/**
 * The mood report: the user marks the dependent's mood on the star map and picks what the
 * dependent was doing, and the report is posted. Started from the event chooser (at the end of an
 * observation period, with "isObservationPeriod") and from the dashboard's to-do list.
 */
public class MoodReportActivity extends AppCompatActivity {

    /**
     * Request code that onActivityResult checks so that results of other requests are ignored.
     */
    private static final int SELECT_ACTIVITIES = 1;

    private StarMapImageView starMap;
    private TextView activitiesText;
    /**
     * Starts empty, so a report without chosen activities carries an empty array; the chooser's
     * result replaces the whole list.
     */
    private ArrayList<String> selectedActivities = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mood_report);
        setSupportActionBar((Toolbar) findViewById(R.id.mood_report_toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) findViewById(R.id.toolbar_custom_title)).setText(Event.MOOD_REPORT_TITLE);

        starMap = (StarMapImageView) findViewById(R.id.starMapImage);
        // 50 dp converted to pixels for the dependent's picture; on a screen of density 2.0 this
        // gives 100 px.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
        starMap.setDependentBitmap(ImageLoader.loadProfileBitmap(this, SessionManager.getInstance().getDependent(), size));

        activitiesText = (TextView) findViewById(R.id.mood_report_activities_text);
        findViewById(R.id.mood_report_activities_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MoodReportActivity.this, ActivitySelectionActivity.class);
                // The current choice is passed in, so the chooser can start from what is already
                // picked.
                intent.putStringArrayListExtra("selected_activities", selectedActivities);
                startActivityForResult(intent, SELECT_ACTIVITIES);
            }
        });
        findViewById(R.id.mood_report_done_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                postMoodReport();
            }
        });

        ViewUtil.showTutorialIfFirstUse(this, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled chooser leaves the earlier selection and its text as they were.
        if (requestCode == SELECT_ACTIVITIES && resultCode == Activity.RESULT_OK) {
            selectedActivities = data.getStringArrayListExtra("selected_activities");
            // Shown comma-separated, so the choices "a" and "b" read "a, b".
            activitiesText.setText(TextUtils.join(", ", selectedActivities));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The mood must be marked on the map; the activities may be left out.
     */
    private void postMoodReport() {
        // The map reports whether the user touched it; an untouched map would post a position
        // nobody chose.
        if (!starMap.isTouched()) {
            Toasts.showForgotDataToast(this, getString(R.string.mood_report_mark_mood));
            return;
        }
        SessionManager session = SessionManager.getInstance();
        Event report = new Event();
        report.eventTypeID = Event.MOOD_REPORT_TYPE_ID;
        report.title = Event.MOOD_REPORT_TITLE;
        // Ratios from the map, not pixel positions, so the mark does not depend on the screen
        // size.
        report.xPercentage = starMap.getXOffsetRatio();
        report.yPercentage = starMap.getYOffsetRatio();
        report.selectedActivities = selectedActivities.toArray(new String[selectedActivities.size()]);
        // Mood reports carry no options, only activities.
        report.selectedOptions = new String[0];
        report.timestamp = new Date();
        report.uid = session.getDependent().getUid();
        report.authorId = session.getMentisUser().getMentisId();
        report.authorName = session.getMentisUser().getName();
        // False when the extra is missing, which is the case when the screen opens from the to-do
        // list.
        report.setDuringObservationPeriod(getIntent().getBooleanExtra("isObservationPeriod", false));

        ArrayList<Event> reports = new ArrayList<>();
        reports.add(report);
        // Posted as a list of one, addressed to the current dependent's uid.
        AssessmentManager.postMoodReports(reports, report.uid);
        // Closes at once; the post goes on through AssessmentManager after the screen is gone.
        finish();
    }
}
