/*
 * Drives the dashboard of a signed-in MainActivity under Robolectric, tapping its views and to-do
 * items and checking where each tap leads. A tap can lead to the next activity the shadow recorded
 * as started, to MainActivity's current screen, or to the fragment in main_content. Every test
 * starts from AppDriver.freshStart and signIn, and all helpers act on the one main field.
 * nextStarted consumes the shadow's queue of started intents, so each check sees only the activity
 * that the preceding tap started. To-do items are found by their model id, not by a fixed index,
 * because the list fills after sign-in.
 */
package com.draledor.mobile_and;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;
import android.widget.Spinner;

import com.draledor.jake.trial.aut2001.R;
import com.draledor.mobile_and.activities.DailyTrackerActivity;
import com.draledor.mobile_and.activities.EventPopupActivity;
import com.draledor.mobile_and.activities.MainActivity;
import com.draledor.mobile_and.activities.MoodReportActivity;
import com.draledor.mobile_and.fragments.dailyTrackerFragment.DailyTrackerFragment;
import com.draledor.mobile_and.models.ToDoListItem;
import com.draledor.mobile_and.services.LastReceivedService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DashboardTest {

    /**
     * The signed-in activity that every helper acts on; setUp replaces it before each test.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        // freshStart runs before signIn so that each test signs in from a fresh start; the server
        // it returns isn't needed here.
        AppDriver.freshStart();
        main = AppDriver.signIn();
    }

    private Class<?> nextStarted() {
        // Each call removes the intent it reads, so two calls after one tap give the started class
        // and then null.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return intent == null ? null : classOf(intent);
    }

    private static Class<?> classOf(Intent intent) {
        try {
            // Loads the component's class so that tests can compare it with a class literal; a
            // name that can't be loaded fails the test as an AssertionError instead of a checked
            // exception.
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private void tap(int id) {
        main.findViewById(id).performClick();
        // The short settle lets work posted by the click run before the caller asserts.
        AppDriver.settle(50);
    }

    private ListView toDoList() {
        return (ListView) main.findViewById(R.id.dashboardListEvents);
    }

    private int position(String id) {
        ListView list = toDoList();
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            if (((ToDoListItem) list.getAdapter().getItem(i)).id.equals(id)) {
                return i;
            }
        }
        return -1;
    }

    /** Taps the open to-do item with this id, once the list shows it. */
    private void tapToDo(String id) {
        // The position is looked up again after the wait, because the wait only reports that the
        // item exists.
        AppDriver.runUntil(() -> position(id) >= 0);
        // Passes no view and an id of 0, so the click depends on the position alone.
        toDoList().performItemClick(null, position(id), 0);
        AppDriver.settle(50);
    }

    @Test
    public void theDashboardShowsTheDependentAndItsQuickButtonsLeadOn() throws Exception {
        // Waits for the dependent's picture to get a drawable, so the screenshot doesn't capture
        // an empty image.
        AppDriver.runUntil(() -> ((android.widget.ImageView) main.findViewById(R.id.dashboard_picture)).getDrawable() != null);
        AppDriver.screenshot(main, "dashboard");

        tap(R.id.quick_event_picture);
        assertEquals(EventPopupActivity.class, nextStarted());

        tap(R.id.quick_journal_picture);
        // The journal button switches MainActivity's screen in place instead of starting an
        // activity.
        assertEquals(MainActivity.Screen.JOURNAL, main.getCurrentScreen());
    }

    @Test
    public void eachToDoItemFromTheServerLeadsWhereItsCodeSays() {
        // The first dependent's to-do list from the server has five items; the taps below use
        // their ids.
        AppDriver.runUntil(() -> toDoList().getAdapter().getCount() == 5);

        tapToDo("morningScale");
        assertEquals(DailyTrackerActivity.class, nextStarted());
        tapToDo("logEvents");
        assertEquals(EventPopupActivity.class, nextStarted());
        tapToDo("studyMeds");
        // studyMeds leads to an alert dialog instead of a new screen.
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        tapToDo("eveningScale");
        // eveningScale puts DailyTrackerFragment into main_content, while morningScale started
        // DailyTrackerActivity.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof DailyTrackerFragment);

        // The journal item below needs the dashboard back, because the previous tap replaced
        // main_content; the Screen ordinal serves as the screen index.
        main.selectScreen(MainActivity.Screen.DASHBOARD.ordinal());
        tapToDo("journal");
        assertEquals(MainActivity.Screen.JOURNAL, main.getCurrentScreen());

        main.selectScreen(MainActivity.Screen.DASHBOARD.ordinal());
        ((Spinner) main.findViewById(R.id.dependent_spinner)).setSelection(1);
        // mood-report belongs to the second dependent, so the spinner is moved to index 1 first.
        tapToDo("mood-report");
        assertEquals(MoodReportActivity.class, nextStarted());
    }

    @Test
    public void switchingTheDependentShowsItsToDoItemsWithoutAPull() {
        AppDriver.runUntil(() -> position("studyMeds") >= 0);
        // Lets leftover work from the first dependent's load run before switching, so the later
        // absence of studyMeds reflects the switch.
        AppDriver.settle(500);
        ((Spinner) main.findViewById(R.id.dependent_spinner)).setSelection(1);
        AppDriver.runUntil(() -> position("mood-report") >= 0);
        // The first dependent's item must be gone once the second dependent's item shows, with no
        // pull-to-refresh in between.
        assertEquals(-1, position("studyMeds"));
    }

    @Test
    public void theConsumerRowsLeadToTheTrackerJournalEventsAndJourney() {
        // Rows 1, 3 and 4 are tapped in that order; row 4 leaves for JOURNEY, so the dashboard is
        // reselected before row 2.
        tap(R.id.dashboard_section_list_row1);
        assertEquals(DailyTrackerActivity.class, nextStarted());
        tap(R.id.dashboard_section_list_row3);
        assertEquals(EventPopupActivity.class, nextStarted());
        tap(R.id.dashboard_section_list_row4);
        assertEquals(MainActivity.Screen.JOURNEY, main.getCurrentScreen());
        main.selectScreen(MainActivity.Screen.DASHBOARD.ordinal());
        AppDriver.settle(50);
        tap(R.id.dashboard_section_list_row2);
        assertEquals(MainActivity.Screen.JOURNAL, main.getCurrentScreen());
    }

    @Test
    public void pullToRefreshAsksForTheLatestAndOfflineSaysSo() {
        AppDriver.settle(500);
        // Clearing the record means the check below sees only services that this refresh started.
        AppDriver.ranServices.clear();
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) main.findViewById(R.id.dashboard_pull_to_refresh);
        // onRefresh is called directly on the fragment in main_content, so the refreshing state is
        // set by hand as a pull would set it.
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) main.getSupportFragmentManager().findFragmentById(R.id.main_content)).onRefresh();
        AppDriver.runUntil(() -> !refresh.isRefreshing());
        // A refresh asks LastReceivedService to "update" dependent 2001 and then clears the
        // spinner.
        assertTrue(AppDriver.ran(LastReceivedService.class, "update", "2001"));

        // A null active network makes the app see itself as offline.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) main.getSupportFragmentManager().findFragmentById(R.id.main_content)).onRefresh();
        assertEquals(main.getString(R.string.toast_offline_fetch), ShadowToast.getTextOfLatestToast());
        // Offline, the toast and the cleared spinner are checked right after onRefresh with no
        // wait, so both happen at once.
        assertFalse(refresh.isRefreshing());
    }
}
