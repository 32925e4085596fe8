/*
 * Shows a daily tracker screen. onCreate requests hardware acceleration, inflates the layout, sets
 * up a toolbar with a custom up icon and title, and places a DailyTrackerFragment created with
 * argument 1 in the container. Both the toolbar up arrow and the back key simply finish the
 * activity.
 */
package com.draledor.mobile_and.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.TextView;

import com.draledor.jake.trial.aut2001.R;
import com.draledor.mobile_and.fragments.dailyTrackerFragment.DailyTrackerFragment;

public class DailyTrackerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requests hardware acceleration for this window before setContentView, ahead of any view
        // being inflated.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        );
        setContentView(R.layout.activity_daily_tracker);
        setUpToolbar(R.drawable.daily_tracker_up_nav_icon, getString(R.string.title_activity_daily_tracker_sleep));
        DailyTrackerFragment fragment = DailyTrackerFragment.newInstance(1);
        // replace leaves only this fragment in the container. It runs on every create, including
        // recreation with saved state, so a fresh fragment takes the place of any restored one.
        getSupportFragmentManager().beginTransaction().replace(R.id.activity_daily_tracker_container, fragment).commit();
    }

    private void setUpToolbar(int id, String title) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.daily_tracker_toolbar);
        setSupportActionBar(toolbar);
        // The built-in title is hidden because the title text goes into the toolbar's own custom
        // TextView instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(id);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) findViewById(R.id.toolbar_custom_title)).setText(title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity directly and returns true, so the default back handling does
        // not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
