package com.draledor.mobile_and.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.draledor.jake.trial.aut2001.R;
import com.draledor.mobile_and.adapters.DependentSpinnerAdapter;
import com.draledor.mobile_and.fragments.DashboardFragment;
import com.draledor.mobile_and.fragments.HelpPageFragment;
import com.draledor.mobile_and.fragments.JournalFragment;
import com.draledor.mobile_and.fragments.JourneyChartFragment;
import com.draledor.mobile_and.fragments.MainProfileFragment;
import com.draledor.mobile_and.fragments.TreatmentScheduleFragment;
import com.draledor.mobile_and.fragments.dailyTrackerFragment.DailyTrackerFragment;
import com.draledor.mobile_and.listeners.OnTodoClickListener;
import com.draledor.mobile_and.models.Dependent;
import com.draledor.mobile_and.results.DependentResult;
import com.draledor.mobile_and.services.AssessmentManager;
import com.draledor.mobile_and.services.SessionManager;
import com.draledor.mobile_and.util.ViewUtil;

/**
 * The main screen: a toolbar with the current dependent (a dropdown that switches to another
 * dependent), a navigation drawer with one entry per Screen (position == ordinal) and a last entry
 * that signs out, and the content of the selected screen.
 */
public class MainActivity extends AbstractBusActivity implements OnTodoClickListener {

    public enum Screen {
        DASHBOARD(R.string.screen_dashboard),
        JOURNAL(R.string.screen_journal),
        JOURNEY(R.string.screen_journey),
        APPOINTMENTS(R.string.screen_appointments),
        PROFILE(R.string.screen_profile),
        HELP(R.string.screen_help);

        public final int title;

        Screen(int title) {
            this.title = title;
        }
    }

    /**
     * Colours of the dependent dropdown; null keeps the colours of its layout.
     */
    public static ColorScheme colorScheme;

    public static class ColorScheme {
        public int primaryColor;
    }

    private DrawerLayout drawerLayout;
    private Spinner dependentSpinner;
    private ListView drawerList;
    private TextView toolbarTitle;
    private Screen currentScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (SessionManager.getInstance().getMentisUser() == null) {
            // No session (the process was restarted): sign in first.
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);

        drawerLayout = (DrawerLayout) findViewById(R.id.main_drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        ViewUtil.applyToolbarTheme(this, toolbar, ViewUtil.ToolbarTheme.LIGHT);

        dependentSpinner = (Spinner) findViewById(R.id.dependent_spinner);
        dependentSpinner.setAdapter(new DependentSpinnerAdapter(this, SessionManager.getInstance().getMentisUser().getDependents()));
        dependentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Dependent selected = (Dependent) parent.getItemAtPosition(position);
                if (!selected.getUid().equals(SessionManager.getInstance().getDependent().getUid())) {
                    switchDependent(selected);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        String[] entries = new String[Screen.values().length + 1];
        for (Screen screen : Screen.values()) {
            entries[screen.ordinal()] = getString(screen.title);
        }
        entries[entries.length - 1] = getString(R.string.sign_out);
        drawerList = (ListView) findViewById(R.id.main_drawer_list);
        drawerList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        drawerList.setAdapter(new ArrayAdapter<String>(this, R.layout.nav_drawer_item, R.id.nav_bar_item_text, entries));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                drawerLayout.closeDrawers();
                if (position == Screen.values().length) {
                    startActivity(new Intent(MainActivity.this, LogoutActivity.class));
                    finish();
                } else {
                    showScreen(position);
                }
            }
        });

        selectScreen(Screen.DASHBOARD.ordinal());
    }

    /**
     * Shows the screen and checks its drawer entry.
     */
    public void selectScreen(int screenOrdinal) {
        drawerList.setItemChecked(screenOrdinal, true);
        showScreen(screenOrdinal);
    }

    public void showScreen(int screenOrdinal) {
        currentScreen = Screen.values()[screenOrdinal];
        drawerList.setItemChecked(screenOrdinal, true);
        toolbarTitle.setText(currentScreen.title);
        Fragment fragment = createFragment(currentScreen);
        Fragment shown = getSupportFragmentManager().findFragmentById(R.id.main_content);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fragment).commitAllowingStateLoss();
        } else if (shown != null) {
            getSupportFragmentManager().beginTransaction().remove(shown).commitAllowingStateLoss();
        }
        showCurrentDependent();
    }

    /**
     * The evening scale in place of the current screen (its to-do item on the dashboard).
     */
    public void showEveningScale() {
        getSupportFragmentManager().beginTransaction().replace(R.id.main_content, DailyTrackerFragment.newInstance(0)).commitAllowingStateLoss();
    }

    /**
     * The evening scale is on screen: the toolbar names it.
     */
    public void onDailyTrackerShown() {
        toolbarTitle.setText(R.string.title_daily_tracker_evening);
    }

    /**
     * The evening scale was saved: back to the dashboard.
     */
    public void onDailyTrackerSaved() {
        showScreen(Screen.DASHBOARD.ordinal());
    }

    public Screen getCurrentScreen() {
        return currentScreen;
    }

    /**
     * The fragment that shows a screen.
     */
    private Fragment createFragment(Screen screen) {
        switch (screen) {
            case DASHBOARD:
                return new DashboardFragment();
            case PROFILE:
                return new MainProfileFragment();
            case JOURNEY:
                return new JourneyChartFragment();
            case HELP:
                return new HelpPageFragment();
            case APPOINTMENTS:
                return new TreatmentScheduleFragment();
            case JOURNAL:
                return new JournalFragment();
            default:
                return null;
        }
    }

    /**
     * Brings the toolbar up to date with the session's current dependent; every screen calls it
     * when it resumes.
     */
    public void showCurrentDependent() {
        Dependent dependent = SessionManager.getInstance().getDependent();
        for (int i = 0; i < dependentSpinner.getCount(); i++) {
            if (((Dependent) dependentSpinner.getItemAtPosition(i)).getUid().equals(dependent.getUid())) {
                dependentSpinner.setSelection(i);
            }
        }
    }

    /**
     * Makes the dependent the current one and tells every screen, which reloads for it; the
     * last-received update brings in that dependent's to-do list and the kinds that changed.
     */
    private void switchDependent(Dependent dependent) {
        SessionManager.getInstance().setDependent(dependent);
        AssessmentManager.setCurrentDependent(dependent);
        AssessmentManager.getEventBus().post(new DependentResult("DependentChanged", dependent));
        AssessmentManager.startLastReceivedUpdate(dependent.getUid());
    }

    /**
     * The consumer dashboard's daily tracker row.
     */
    @Override
    public void onDailyTrackerClick() {
        startActivity(new Intent(this, DailyTrackerActivity.class));
    }

    /**
     * The consumer dashboard's journal row.
     */
    @Override
    public void onJournalClick() {
        selectScreen(Screen.JOURNAL.ordinal());
    }

    /**
     * The consumer dashboard's log events row.
     */
    @Override
    public void onLogEventsClick() {
        startActivity(new Intent(this, EventPopupActivity.class));
    }

    /**
     * The consumer dashboard's disease journey row.
     */
    @Override
    public void onJourneyClick() {
        selectScreen(Screen.JOURNEY.ordinal());
    }
}
