/*
 * Shows a sorted, selectable list of mood activities and returns the chosen ones to the caller.
 * Earlier choices arrive in the "selected_activities" intent extra, and that same list object is
 * given to SelectableListAdapter and later read back by finishWithSelection. Done returns
 * RESULT_OK with the list under the same extra when it holds at least one entry. Up, or Done with
 * nothing chosen, returns RESULT_CANCELED.
 */
package com.draledor.mobile_and.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import com.draledor.jake.trial.aut2001.R;
import com.draledor.mobile_and.adapters.SelectableListAdapter;
import com.draledor.mobile_and.services.SessionManager;
import com.draledor.mobile_and.util.UserNameUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * Activity which allows user to select the current activities they are engaged in whilst logging their mood
 */

public class ActivitySelectionActivity extends AppCompatActivity {

    private ListView activitiesListView;

    private SelectableListAdapter adapter;

    /**
     * Shared by reference with the adapter and read again when Done is pressed. It is never null
     * after onCreate, because a missing or empty extra is replaced with a new list.
     */
    private ArrayList<String> selectedActivities;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mood_activity_selection);
        setupToolbar();

        TextView headerText = (TextView) findViewById(R.id.mood_activities_header);
        headerText.setText(UserNameUtil.replaceTerm(this, getString(R.string.mood_report_select_activity_header),
                "\\u265C", SessionManager.getInstance().getDependent().getFirstName(), true));

        ArrayList<String> activities = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.mood_activities_array)));
        // Uses natural String order, which is case-sensitive: "Walking" sorts before "reading"
        // because uppercase letters come first.
        Collections.sort(activities);

        // Get the selected activities (if any), that were passed into this activity
        selectedActivities = getIntent().getStringArrayListExtra("selected_activities");

        if (selectedActivities == null || selectedActivities.isEmpty()) {
            // Set an empty list
            selectedActivities = new ArrayList<>();
        }

        // Initialize listview
        activitiesListView = (ListView) findViewById(R.id.mood_activities_listview);

        adapter = new SelectableListAdapter(this, activities, selectedActivities);

        activitiesListView.setAdapter(adapter);
    }

    /**
     * Swaps the default title for the custom toolbar_custom_title view and shows a custom Up icon,
     * whose tap reaches onOptionsItemSelected as android.R.id.home.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.acitity_mood_activity_selection_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.events_up_nav_icon);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_custom_title);
        toolbarTitle.setText(getString(R.string.mood_report_select_activity));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.done, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // Up never returns a selection, even when items have been chosen.
            case android.R.id.home:
                // User clicked the up button, abandon current activity
                setResult(Activity.RESULT_CANCELED);
                finish();
                return true;

            case R.id.action_done:
                // User clicked Done button
                finishWithSelection();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void finishWithSelection() {
        // Return the activity selected
        if (selectedActivities != null && !selectedActivities.isEmpty()) {
            // The launching intent is reused as the result intent, so any other extras it carried
            // go back to the caller as well.
            Intent intent = getIntent();
            intent.putStringArrayListExtra("selected_activities", selectedActivities);
            setResult(Activity.RESULT_OK, intent);
        } else {
            // An empty selection is reported the same way as pressing Up.
            setResult(Activity.RESULT_CANCELED);
        }
        finish();
    }
}
