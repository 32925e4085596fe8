/*
 * Robolectric tests of the journal screen against a stub server that setUp starts afresh for each
 * test. A test seeds the server with maps shaped like the app's journals, events and locations,
 * posted under an author id. It then signs in, waits for the first download, and opens the journal
 * fragment. Helpers read the list through its adapter, binding each group and child into new
 * views. They click those views and wait for dialogs by scanning the fragment manager. Results are
 * checked both in the list and in what the server holds. Waits use AppDriver.runUntil with a
 * condition; settle covers work that has no condition to wait on.
 */
package com.draledor.mobile_and;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.draledor.jake.trial.aut2001.R;
import com.draledor.mobile_and.activities.MainActivity;
import com.draledor.mobile_and.adapters.JournalExpandableListAdapter;
import com.draledor.mobile_and.adapters.JournalViewHolder;
import com.draledor.mobile_and.dialogs.AssessmentDialogFragment;
import com.draledor.mobile_and.dialogs.JournalFilterDialog;
import com.draledor.mobile_and.fragments.JournalFragment;
import com.draledor.mobile_and.models.journals.Journal;
import com.draledor.mobile_and.receivers.RepeatingUpdateAlarmReceiver;
import com.draledor.mobile_and.results.BooleanResult;
import com.draledor.mobile_and.services.AssessmentManager;
import com.draledor.mobile_and.services.AssessmentUpdateService;
import com.draledor.mobile_and.util.CameraIntentHelper;
import com.draledor.mobile_and.util.DatabaseHelper;
import com.draledor.stubserver.StubServer;
import com.j256.ormlite.dao.Dao;
import com.squareup.otto.Subscribe;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The journal screen against the replacement server: the timeline, its filter, new and edited
 * entries, flags, deletes and pictures.
 */
@RunWith(RobolectricTestRunner.class)
public class JournalTest {

    /**
     * The id whose journals are posted, downloaded and read back on the server in every test.
     */
    private static final String DEPENDENT = "2001";
    /**
     * The author id the app's own posts carry; fetchedBack waits for a stored journal with this
     * authorId.
     */
    private static final String ME = "1001";
    /**
     * One day in milliseconds: 24·60·60·1000 = 86,400,000. The L makes the product a long for the
     * date arithmetic in ago.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * Returned by AppDriver.freshStart in setUp, so each test sees only what it posted itself.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = AppDriver.freshStart();
    }

    // ---- seed data, posted to the server as a signed-in person would ----

    private static String iso(Date date) {
        // A new formatter on each call, since SimpleDateFormat holds mutable state. The pattern
        // writes milliseconds and an ISO offset, and XXX prints a zero offset as Z.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US).format(date);
    }

    /**
     * The note becomes the row's title in the list and is the key that serverJournal matches on;
     * the content is the row's body.
     */
    private static Map<String, Object> journal(String note, String content, Date when) {
        Map<String, Object> j = new HashMap<>();
        j.put("type", "journal");
        j.put("note", note);
        j.put("content", content);
        j.put("timestamp", iso(when));
        return j;
    }

    /**
     * Events carry only a type id and a time. The list shows a title for them, such as Meal for
     * MEAL, only once their definitions are stored.
     */
    private static Map<String, Object> event(String eventTypeID, Date when) {
        Map<String, Object> e = new HashMap<>();
        e.put("type", "event");
        e.put("eventTypeID", eventTypeID);
        e.put("timestamp", iso(when));
        return e;
    }

    /**
     * Tied to DEPENDENT by uid. The title may be null, as in the last test, to post a place
     * without a name.
     */
    private static Map<String, Object> location(int typeId, String title) {
        Map<String, Object> l = new HashMap<>();
        l.put("uid", DEPENDENT);
        l.put("typeId", typeId);
        l.put("title", title);
        return l;
    }

    /**
     * Relative to the clock at the moment of the call, so two calls with the same argument can
     * differ by a few milliseconds.
     */
    private static Date ago(long millis) {
        return new Date(System.currentTimeMillis() - millis);
    }

    // ---- the app ----

    /**
     * Signs in and opens the journal from the drawer. With events, the dependent's data first comes
     * down as the dashboard's poll brings it: the timeline lists only events whose definitions are
     * stored.
     */
    private static MainActivity signInAndOpenJournal(boolean withEvents) {
        MainActivity main = AppDriver.signIn();
        // The dashboard's poll after the sign-in downloads the dependent's journals: let it finish.
        AppDriver.runUntil(() -> AppDriver.ran(AssessmentUpdateService.class, "GET", DEPENDENT));
        // A poll for the last received update is started here by hand. The wait then lasts until
        // at least one event type id for DEPENDENT is stored.
        if (withEvents) {
            AssessmentManager.startLastReceivedUpdate(DEPENDENT);
            AppDriver.runUntil(JournalTest::eventDefinitionsStored);
        }
        // Lets the list built from the downloaded data settle before the journal screen is opened.
        AppDriver.settle(500);
        openJournal(main);
        return main;
    }

    private static boolean eventDefinitionsStored() {
        // A RuntimeException from the lookup counts as "not yet", so runUntil keeps polling
        // instead of failing the test.
        try {
            return !AssessmentManager.getEventTypeIds(DEPENDENT).isEmpty();
        } catch (RuntimeException stillStoring) {
            return false;
        }
    }

    private static void openJournal(MainActivity main) {
        // Selecting the screen only schedules the fragment change. The wait lasts until the
        // fragment is in main_content and has created its view, which every later helper reads.
        main.selectScreen(MainActivity.Screen.JOURNAL.ordinal());
        AppDriver.runUntil(() -> fragment(main) != null && fragment(main).getView() != null);
    }

    private static JournalFragment fragment(MainActivity main) {
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.main_content);
        // Null while main_content holds any other fragment, which keeps runUntil conditions false
        // until the journal is shown.
        return shown instanceof JournalFragment ? (JournalFragment) shown : null;
    }

    private static ExpandableListView list(MainActivity main) {
        return (ExpandableListView) fragment(main).getView().findViewById(R.id.journalListView);
    }

    private static JournalExpandableListAdapter adapter(MainActivity main) {
        return (JournalExpandableListAdapter) list(main).getExpandableListAdapter();
    }

    /** The rows the list shows, top to bottom, as the adapter binds them. */
    private static List<View> rows(MainActivity main) {
        List<View> rows = new ArrayList<>();
        JournalExpandableListAdapter adapter = adapter(main);
        // Group 0 is the "write in the journal" row, so entries start at group 1. Each child is
        // bound into a new view (convertView null), not the one on screen.
        for (int g = 1; g < adapter.getGroupCount(); g++) {
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                rows.add(adapter.getChildView(g, c, false, null, list(main)));
            }
        }
        return rows;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static List<String> titles(MainActivity main) {
        List<String> titles = new ArrayList<>();
        for (View row : rows(main)) titles.add(text(row, R.id.journal_list_item_title));
        return titles;
    }

    /** The date headers above the groups; today's group has none (""). */
    private static List<String> headers(MainActivity main) {
        List<String> headers = new ArrayList<>();
        JournalExpandableListAdapter adapter = adapter(main);
        // Like rows, this skips group 0. Today's group view has no title TextView, which is why it
        // is read as "".
        for (int g = 1; g < adapter.getGroupCount(); g++) {
            TextView title = (TextView) adapter.getGroupView(g, true, null, list(main)).findViewById(R.id.journal_list_group_title);
            headers.add(title == null ? "" : title.getText().toString());
        }
        return headers;
    }

    private static View row(MainActivity main, String title) {
        for (View row : rows(main)) {
            // The first row with that title wins, so titles are kept unique within a test.
            if (text(row, R.id.journal_list_item_title).equals(title)) return row;
        }
        // The message lists the titles present, and the exception also ends any runUntil condition
        // that calls this.
        throw new AssertionError("no row " + title + " in " + titles(main));
    }

    /** Taps a row, which selects it and shows its details and buttons; returns it bound again. */
    private static View select(MainActivity main, String title) {
        // The click changes the adapter's state, not this detached view, so the row is bound again
        // to show the new state.
        row(main, title).performClick();
        return row(main, title);
    }

    /** The row with its details and buttons showing, tapping it first when they are not. */
    private static View expanded(MainActivity main, String title) {
        View row = row(main, title);
        // A row whose buttons container is already visible is returned as it is and is not tapped
        // again.
        return row.findViewById(R.id.journal_item_buttons_container).getVisibility() == View.VISIBLE ? row : select(main, title);
    }

    private static <T extends DialogFragment> T shown(MainActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Only a dialog that is still showing counts, so a dismissed fragment left in the
            // manager reads as null.
            if (type.isInstance(f) && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) {
                return type.cast(f);
            }
        }
        return null;
    }

    private static Dialog dialog(MainActivity main, Class<? extends DialogFragment> type) {
        // Dialog fragments appear after their transaction runs, so this waits until one of the
        // type is showing.
        AppDriver.runUntil(() -> shown(main, type) != null);
        return shown(main, type).getDialog();
    }

    /** Taps the "write in the journal" row at the top of the list. */
    private static Dialog newEntry(MainActivity main) {
        // Clicking group 0's header view is what opens the new-entry dialog.
        adapter(main).getGroupView(0, true, null, list(main)).performClick();
        return dialog(main, AssessmentDialogFragment.class);
    }

    private static void write(Dialog entry, String title, String text) {
        ((EditText) entry.findViewById(R.id.journal_entry_title)).setText(title);
        ((EditText) entry.findViewById(R.id.journal_entry_content)).setText(text);
        // Only presses save and does not wait, so each caller chooses what to wait for: the
        // server, the list or the dialog.
        entry.findViewById(R.id.journal_entry_save_button).performClick();
    }

    /** Opens the filter, taps the owner row (by me / by everyone) and, if asked, flagged only, and applies. */
    private static void filter(MainActivity main, int ownerRow, boolean tapFlaggedOnly) {
        // Order: open the filter, wait for its dialog, tap the owner row, optionally the
        // flagged-only button, apply, then wait until the dialog is gone. Only then does the list
        // reflect the filter.
        fragment(main).getView().findViewById(R.id.journal_filter_button).performClick();
        Dialog filter = dialog(main, JournalFilterDialog.class);
        filter.findViewById(ownerRow).performClick();
        if (tapFlaggedOnly) filter.findViewById(R.id.flagged_entries_only_button).performClick();
        filter.findViewById(R.id.journal_filter_apply_button).performClick();
        AppDriver.runUntil(() -> shown(main, JournalFilterDialog.class) == null);
    }

    private List<Map<String, Object>> serverJournals() {
        // Read straight from the stub server, so this shows what was uploaded and not what the app
        // stored.
        return server.assessments(DEPENDENT, "journal");
    }

    private Map<String, Object> serverJournal(String note) {
        for (Map<String, Object> j : serverJournals()) {
            // Null when no journal has that note, which the delete tests use as the condition that
            // the delete has arrived.
            if (note.equals(j.get("note"))) return j;
        }
        return null;
    }

    /**
     * Waits until the poll that follows a post has fetched the journals again: only then does the
     * stored journal carry the author that the server recorded.
     */
    private static void fetchedBack(MainActivity main) throws SQLException {
        Dao<Journal, String> journals = DatabaseHelper.getInstance(main).getJournalDao();
        // A journal stored with authorId ME means the fetch after the post has replaced the local
        // copy. The settle then lets the list rebind.
        AppDriver.runUntil(() -> !journals.queryForEq("authorId", ME).isEmpty());
        AppDriver.settle(300);
    }

    /** The user pulls the list down. */
    private static void pullToRefresh(MainActivity main) throws ReflectiveOperationException {
        // Calls the layout's private mListener directly, the callback a pull-down would fire,
        // without a touch gesture.
        SwipeRefreshLayout pull = (SwipeRefreshLayout) fragment(main).getView().findViewById(R.id.journal_activity_pull_to_refresh);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
    }

    /** Takes the network away; returns it, for the network to come back. */
    private static NetworkInfo goOffline() {
        ConnectivityManager cm = (ConnectivityManager) AppDriver.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, getActiveNetworkInfo returns null. The old info is handed back
        // so comeBackOnline can restore it.
        shadowOf(cm).setActiveNetworkInfo(null);
        return network;
    }

    private static void comeBackOnline(NetworkInfo network) {
        // Restores the info from goOffline; the test itself starts the sync that follows.
        shadowOf((ConnectivityManager) AppDriver.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
    }

    /** A camera app on the device, and the permission to use it. */
    private static void cameraInstalled() {
        // The permission is granted and a ResolveInfo is registered for ACTION_IMAGE_CAPTURE, so
        // that intent resolves to an activity under the shadow package manager.
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.CAMERA);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        camera.activityInfo.applicationInfo = new ApplicationInfo();
        camera.activityInfo.applicationInfo.packageName = "com.example.camera";
        shadowOf(AppDriver.app().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    /** Taps the camera button of the new-entry row; the camera writes this picture where the app
     *  asked. Returns the chooser's intent, for the camera's result, and the picture's file. */
    private static Object[] takePicture(MainActivity main, String picture) throws Exception {
        // The camera button sits in the group 0 header. The app starts a chooser for result whose
        // EXTRA_INTENT is the capture intent. That intent's EXTRA_OUTPUT names the file the
        // picture must go to, and the given image is copied there, overwriting anything present.
        adapter(main).getGroupView(0, true, null, list(main)).findViewById(R.id.journal_camera_button).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        File photo = new File(((Uri) pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Files.copy(Paths.get(picture), photo.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        return new Object[]{chooser.intent, photo};
    }

    // ---- jobs ----

    @Test
    public void switchingTheDependentShowsTheOtherDependentsJournal() throws Exception {
        // One journal for each of two dependents, both posted as ME with the same age. Only the
        // spinner position decides which one is listed.
        server.postAs(DEPENDENT, ME, Collections.singletonList(journal("Alex's day", "Fine.", ago(60000))));
        server.postAs("2002", ME, Collections.singletonList(journal("Billie's day", "Busy.", ago(60000))));
        MainActivity main = signInAndOpenJournal(false);
        AppDriver.runUntil(() -> titles(main).equals(Collections.singletonList("Alex's day")));

        Spinner dependents = (Spinner) main.findViewById(R.id.dependent_spinner);
        // Position 1 shows the second dependent's journal, and going back to 0 must bring the
        // first one back.
        dependents.setSelection(1);
        AppDriver.runUntil(() -> titles(main).equals(Collections.singletonList("Billie's day")));
        dependents.setSelection(0);
        AppDriver.runUntil(() -> titles(main).equals(Collections.singletonList("Alex's day")));
    }

    @Test
    public void theTimelineShowsTheDependentsEntriesByDayNewestFirstAndWhatIsStoredWhenOffline() throws Exception {
        // Ages of one day, two minutes and one minute. Newest first gives Breakfast, Meal, Park
        // day, with the two recent entries under today's group and Park day under yesterday's.
        server.postAs(DEPENDENT, DEPENDENT, Arrays.asList(
                journal("Park day", "We went to the park.", ago(DAY)),
                event("MEAL", ago(120000)),
                journal("Breakfast", "Ate well.", ago(60000))));

        MainActivity main = signInAndOpenJournal(true);

        AppDriver.runUntil(() -> titles(main).equals(Arrays.asList("Breakfast", "Meal", "Park day")));
        // The header format is full weekday, full month and day of month in the default locale,
        // upper-cased.
        String yesterday = new SimpleDateFormat("EEEE MMMM d", Locale.getDefault()).format(ago(DAY)).toUpperCase();
        assertEquals(Arrays.asList("", yesterday), headers(main));
        // Index 2 is Park day, the only row in yesterday's group.
        assertEquals("We went to the park.", text(rows(main).get(2), R.id.journal_list_item_body));

        // Posted after the first download, so only the pull-to-refresh can bring Lunch into the
        // list.
        server.postAs(DEPENDENT, DEPENDENT, Collections.singletonList(journal("Lunch", "Pasta.", ago(30000))));
        pullToRefresh(main);
        AppDriver.runUntil(() -> titles(main).equals(Arrays.asList("Lunch", "Breakfast", "Meal", "Park day")));

        // With no network, leaving the screen and coming back must still list all four entries
        // from local storage.
        goOffline();
        main.selectScreen(MainActivity.Screen.DASHBOARD.ordinal());
        openJournal(main);
        AppDriver.runUntil(() -> titles(main).equals(Arrays.asList("Lunch", "Breakfast", "Meal", "Park day")));
    }

    @Test
    public void theFilterShowsMineEveryonesOrOnlyFlaggedJournals() {
        // A journal is flagged on the server by its tags value "flagged". The MEAL event has no
        // tags, so flagged-only must drop it.
        Map<String, Object> flagged = journal("Alex's day", "Good day.", ago(120000));
        flagged.put("tags", "flagged");
        server.postAs(DEPENDENT, DEPENDENT, Arrays.asList(flagged, event("MEAL", ago(180000))));
        server.postAs(DEPENDENT, ME, Collections.singletonList(journal("My note", "Calm.", ago(60000))));
        MainActivity main = signInAndOpenJournal(true);
        AppDriver.runUntil(() -> titles(main).equals(Arrays.asList("My note", "Alex's day", "Meal")));

        // "By me" keeps only the journal posted with author ME.
        filter(main, R.id.entries_by_me_button, false);
        assertEquals(Collections.singletonList("My note"), titles(main));

        // Switching back to everyone and tapping flagged-only leaves the one flagged journal.
        filter(main, R.id.entries_by_everyone_button, true);
        assertEquals(Collections.singletonList("Alex's day"), titles(main));
    }

    @Test
    public void aNewJournalAndItsEditReachTheTimelineAndTheServer() throws Exception {
        MainActivity main = signInAndOpenJournal(false);

        write(newEntry(main), "Swim", "Swam 10 laps.");
        AppDriver.runUntil(() -> serverJournal("Swim") != null && titles(main).equals(Collections.singletonList("Swim")));
        assertEquals("Swam 10 laps.", serverJournal("Swim").get("content"));
        // The stored copy must carry the server's author before the edit button is used.
        fetchedBack(main);

        expanded(main, "Swim").findViewById(R.id.journal_list_item_edit_button).performClick();
        Dialog edit = dialog(main, AssessmentDialogFragment.class);
        // The edit dialog opens filled with the stored title.
        assertEquals("Swim", ((EditText) edit.findViewById(R.id.journal_entry_title)).getText().toString());
        write(edit, "Swim", "Swam 20 laps.");
        AppDriver.runUntil(() -> "Swam 20 laps.".equals(serverJournal("Swim").get("content"))
                && text(row(main, "Swim"), R.id.journal_list_item_body).equals("Swam 20 laps."));
        // Saving an edit updates the same server journal rather than adding one. Its version goes
        // from 1 to the string "2".
        assertEquals(1, serverJournals().size());
        assertEquals("2", serverJournal("Swim").get("version"));
    }

    @Test
    public void anEmptyEntryIsRefused() {
        MainActivity main = signInAndOpenJournal(false);

        Dialog entry = newEntry(main);
        // A title of a single space and an empty body are refused; the error shows on the content
        // field.
        write(entry, " ", "");
        // Nothing should happen, so there is no condition to wait on and the test waits a fixed
        // time.
        AppDriver.settle(500);

        assertTrue(entry.isShowing());
        assertEquals(main.getString(R.string.journal_entry_empty),
                ((EditText) entry.findViewById(R.id.journal_entry_content)).getError().toString());
        assertTrue(serverJournals().isEmpty());
        assertTrue(titles(main).isEmpty());
    }

    @Test
    public void aFlaggedJournalShowsUnderFlaggedOnlyUntilUnflagged() {
        server.postAs(DEPENDENT, ME, Collections.singletonList(journal("Tired", "Slept badly.", ago(60000))));
        MainActivity main = signInAndOpenJournal(false);
        AppDriver.runUntil(() -> titles(main).equals(Collections.singletonList("Tired")));

        // The flag button on an open row toggles the flag. The first tap must put the "flagged"
        // tag on the server.
        expanded(main, "Tired").findViewById(R.id.journal_list_item_flag_on_select).performClick();
        AppDriver.runUntil(() -> "flagged".equals(serverJournal("Tired").get("tags")));
        filter(main, R.id.entries_by_everyone_button, true);
        assertEquals(Collections.singletonList("Tired"), titles(main));
        assertEquals(View.VISIBLE, row(main, "Tired").findViewById(R.id.journal_list_item_flagged_icon).getVisibility());

        // The second tap removes the tags key entirely. With flagged-only still applied, the list
        // then goes empty.
        expanded(main, "Tired").findViewById(R.id.journal_list_item_flag_on_select).performClick();
        AppDriver.runUntil(() -> !serverJournal("Tired").containsKey("tags") && titles(main).isEmpty());
    }

    @Test
    public void aDeletedJournalLeavesTheTimelineAndTheServer() {
        // Two journals a minute apart; only the older one is deleted, so the list must keep
        // Rested.
        server.postAs(DEPENDENT, ME, Arrays.asList(journal("Tired", "Slept badly.", ago(120000)), journal("Rested", "Slept well.", ago(60000))));
        MainActivity main = signInAndOpenJournal(false);
        AppDriver.runUntil(() -> titles(main).equals(Arrays.asList("Rested", "Tired")));

        expanded(main, "Tired").findViewById(R.id.journal_list_item_delete_icon).performClick();
        // The delete icon asks for confirmation, and the positive button is what sends the delete.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.runUntil(() -> serverJournal("Tired") == null && titles(main).equals(Collections.singletonList("Rested")));
        assertEquals(1, serverJournals().size());
    }

    @Test
    public void aPictureTakenForAnEntryReachesTheServerAndShowsFromTheEntry() throws Exception {
        cameraInstalled();
        MainActivity main = signInAndOpenJournal(false);

        Object[] taken = takePicture(main, "src/main/res/drawable/journal_top_icon.png");
        // The result carries no data intent because the picture is already at EXTRA_OUTPUT. The
        // app must find it from the path it chose.
        shadowOf(main).receiveResult((Intent) taken[0], Activity.RESULT_OK, null);

        Dialog entry = dialog(main, AssessmentDialogFragment.class);
        assertEquals(View.VISIBLE, entry.findViewById(R.id.journal_entry_picture).getVisibility());
        write(entry, "Slide", "At the playground.");

        // The journal is on the server, and its assets list is not empty once the picture upload
        // has been linked to it.
        AppDriver.runUntil(() -> serverJournal("Slide") != null && !((List<?>) serverJournal("Slide").get("assets")).isEmpty());
        // The upload is stored as a separate "file" assessment, whose filename is the camera
        // file's name.
        Map<String, Object> file = server.assessments(DEPENDENT, "file").get(0);
        assertEquals(((File) taken[1]).getName(), file.get("filename"));

        // Retried until the row exists and its picture link is visible; the link is clicked once,
        // on the pass that returns true.
        AppDriver.runUntil(() -> {
            if (!titles(main).contains("Slide")) return false;
            View pictureLink = expanded(main, "Slide").findViewById(R.id.journal_list_item_picture_link);
            if (pictureLink.getVisibility() != View.VISIBLE) return false;
            pictureLink.performClick();
            return true;
        });
        // The picture opens in a dialog whose content view holds the ImageView as its first child.
        // The drawable may load later, hence the wait below.
        ImageView picture = (ImageView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        AppDriver.runUntil(() -> picture.getDrawable() != null);
    }

    // ---- faults ----

    @Test
    public void aRowReusedForAnotherJournalLeavesTheFirstOnesFlag() {
        // One flagged and one plain journal by ME; both have version 1 on the server.
        Map<String, Object> flagged = journal("Flagged", "Keep an eye on it.", ago(120000));
        flagged.put("tags", "flagged");
        server.postAs(DEPENDENT, ME, Arrays.asList(flagged, journal("Plain", "Nothing special.", ago(60000))));
        MainActivity main = signInAndOpenJournal(false);
        AppDriver.runUntil(() -> titles(main).equals(Arrays.asList("Plain", "Flagged")));
        // Selecting Plain and then Flagged leaves Flagged as the selected row.
        select(main, "Plain");
        select(main, "Flagged");

        // Binds Flagged's row, then binds the same view again for Plain, as the list does when it
        // reuses a scrolled-away row.
        View recycled = adapter(main).getChildView(1, 1, false, null, list(main));
        adapter(main).getChildView(1, 0, false, recycled, list(main));
        AppDriver.settle(1000);

        // After that rebinding the server must still hold Flagged with its tag and at version 1,
        // so no update was sent for it.
        assertEquals("flagged", serverJournal("Flagged").get("tags"));
        assertEquals("1", serverJournal("Flagged").get("version"));
    }

    @Test
    public void anEventWithoutOptionsShowsNoneOnceStored() {
        // SLEEP-WOKE is listed with the title Sleep once its definition is stored.
        server.postAs(DEPENDENT, DEPENDENT, Collections.singletonList(event("SLEEP-WOKE", ago(60000))));
        MainActivity main = signInAndOpenJournal(true);
        AppDriver.runUntil(() -> titles(main).equals(Collections.singletonList("Sleep")));

        View row = expanded(main, "Sleep");
        // Its open row must hide the options layout.
        assertEquals(View.GONE, row.findViewById(R.id.journal_list_item_options_layout).getVisibility());
    }

    @Test
    public void theStoredEventsOutliveAJournalPostedMeanwhile() throws Exception {
        // One stored event, then a journal written in the app, then an offline reload of the list.
        server.postAs(DEPENDENT, DEPENDENT, Collections.singletonList(event("MEAL", ago(120000))));
        MainActivity main = signInAndOpenJournal(true);
        AppDriver.runUntil(() -> titles(main).equals(Collections.singletonList("Meal")));

        write(newEntry(main), "Swim", "Swam 10 laps.");
        fetchedBack(main);

        goOffline();
        main.selectScreen(MainActivity.Screen.DASHBOARD.ordinal());
        openJournal(main);
        AppDriver.runUntil(() -> titles(main).contains("Swim"));
        // Swim can appear before the list has finished rebuilding; the settle lets it finish so
        // the check below sees the final list with both entries.
        AppDriver.settle(300);
        assertEquals(Arrays.asList("Swim", "Meal"), titles(main));
    }

    @Test
    public void aDeleteTheServerRefusedIsSentAgainByTheNextSync() {
        server.postAs(DEPENDENT, ME, Arrays.asList(journal("Tired", "Slept badly.", ago(120000)), journal("Rested", "Slept well.", ago(60000))));
        MainActivity main = signInAndOpenJournal(false);
        AppDriver.runUntil(() -> titles(main).equals(Arrays.asList("Rested", "Tired")));
        List<Boolean> signedInAgain = new ArrayList<>();
        // Otto calls a @Subscribe method for each posted event whose type matches its parameter.
        // Here every BooleanResult value on the bus is recorded.
        AssessmentManager.getEventBus().register(new Object() {
            @Subscribe
            public void onReauth(BooleanResult result) {
                signedInAgain.add(result.value);
            }
        });

        // The session has run out: the server refuses the delete, and the app signs in again.
        server.expireSessions();
        // With the session expired, the app must still drop Tired from its list and sign in again,
        // while the server keeps the journal.
        expanded(main, "Tired").findViewById(R.id.journal_list_item_delete_icon).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.runUntil(() -> signedInAgain.contains(true) && titles(main).equals(Collections.singletonList("Rested")));
        assertNotNull(serverJournal("Tired"));

        // Firing the update alarm's broadcast by hand runs the sync that must send the delete
        // again and remove Tired from the server.
        new RepeatingUpdateAlarmReceiver().onReceive(main, new Intent("com.draledor.mobile_and.UPDATE_APP_ALARM_REFRESH"));
        AppDriver.runUntil(() -> serverJournal("Tired") == null);
        assertEquals(Collections.singletonList("Rested"), titles(main));
    }

    @Test
    public void entriesWithPicturesSavedOfflineReachTheServerOnceEach() throws Exception {
        cameraInstalled();
        MainActivity main = signInAndOpenJournal(false);
        // Both entries are saved while offline, so each picture waits locally for the sync.
        NetworkInfo network = goOffline();
        Object[] slide = takePicture(main, "src/main/res/drawable/journal_top_icon.png");
        shadowOf(main).receiveResult((Intent) slide[0], Activity.RESULT_OK, null);
        write(dialog(main, AssessmentDialogFragment.class), "Slide", "At the playground.");
        AppDriver.runUntil(() -> titles(main).contains("Slide") && shown(main, AssessmentDialogFragment.class) == null);
        // The camera names its pictures by the second.
        AppDriver.settle(1100);
        // A different source image, so the two uploads differ in content as well as in name.
        Object[] swing = takePicture(main, "src/main/res/drawable/ic_launcher.png");
        shadowOf(main).receiveResult((Intent) swing[0], Activity.RESULT_OK, null);
        write(dialog(main, AssessmentDialogFragment.class), "Swing", "Higher and higher.");
        AppDriver.runUntil(() -> titles(main).contains("Swing"));

        // Restoring the network alone sends nothing; the alarm broadcast starts the sync.
        comeBackOnline(network);
        new RepeatingUpdateAlarmReceiver().onReceive(main, new Intent("com.draledor.mobile_and.UPDATE_APP_ALARM_REFRESH"));
        AppDriver.runUntil(() -> serverJournal("Slide") != null && serverJournal("Swing") != null);
        // Waits on past the first arrival so that any repeated upload would show up in the counts
        // below.
        AppDriver.settle(2000);

        // Exactly two journals and two files, each journal linked to a single asset.
        assertEquals(2, serverJournals().size());
        assertEquals(2, server.assessments(DEPENDENT, "file").size());
        assertEquals(1, ((List<?>) serverJournal("Slide").get("assets")).size());
        assertEquals(1, ((List<?>) serverJournal("Swing").get("assets")).size());
    }

    @Test
    public void aPictureTakenWhileTheAppWasStoppedStillReachesTheEntry() throws Exception {
        cameraInstalled();
        MainActivity main = signInAndOpenJournal(false);
        Object[] taken = takePicture(main, "src/main/res/drawable/journal_top_icon.png");

        // The system stopped the app while the camera was open: its result reaches a new process.
        Field path = CameraIntentHelper.class.getDeclaredField("currentPhotoPath");
        // set(null, null) clears a static field; for an instance field the null receiver would
        // make it throw.
        path.setAccessible(true);
        path.set(null, null);
        // The camera result arrives with the helper's remembered path gone. The picture must still
        // reach the entry dialog and be uploaded under the file's name.
        shadowOf(main).receiveResult((Intent) taken[0], Activity.RESULT_OK, null);

        Dialog entry = dialog(main, AssessmentDialogFragment.class);
        assertEquals(View.VISIBLE, entry.findViewById(R.id.journal_entry_picture).getVisibility());
        write(entry, "Slide", "At the playground.");
        AppDriver.runUntil(() -> !server.assessments(DEPENDENT, "file").isEmpty());
        assertEquals(((File) taken[1]).getName(), server.assessments(DEPENDENT, "file").get(0).get("filename"));
    }

    @Test
    public void entriesAtAnUnknownPlaceOrAnUnnamedOneOrAMoodWithoutAPositionShowAndOpen() {
        // A place type 99 with a title, an untitled place of type 2, and a mood report with a null
        // xPercentage.
        Map<String, Object> visit = journal("Visit", "Tea at Grandma's.", ago(120000));
        visit.put("location", location(99, "Grandma's"));
        Map<String, Object> meal = event("MEAL", ago(60000));
        meal.put("location", location(2, null));
        // A mood report from the web portal, without a position on the grid.
        Map<String, Object> mood = event("MOOD_REPORT", ago(90000));
        mood.put("title", "Mood Report");
        mood.put("xPercentage", null);
        server.postAs(DEPENDENT, DEPENDENT, Arrays.asList(visit, meal, mood));
        MainActivity main = signInAndOpenJournal(true);
        // Ages of one, one and a half and two minutes give the order Meal, Mood Report, Visit.
        AppDriver.runUntil(() -> titles(main).equals(Arrays.asList("Meal", "Mood Report", "Visit")));

        // The adapter keeps each row's holder as a tag keyed by R.string.viewHolder. The unknown
        // place type still shows its title as the context text.
        assertEquals("Grandma's", ((JournalViewHolder) row(main, "Visit").getTag(R.string.viewHolder)).contextText.getText().toString());
        assertEquals("Tea at Grandma's.", text(expanded(main, "Visit"), R.id.journal_list_item_body));
        // The untitled place shows no context at all, so its container is GONE.
        assertEquals(View.GONE, ((JournalViewHolder) expanded(main, "Meal").getTag(R.string.viewHolder)).contextContainer.getVisibility());
    }
}
